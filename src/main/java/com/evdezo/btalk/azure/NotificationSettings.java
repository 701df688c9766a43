/*
 * Static, publicly writable push-hub and messaging-sender settings; the registration service reads
 * SenderId when it requests an instance token.
 */
package com.evdezo.btalk.azure;

public class NotificationSettings {

	public static String HubName = "<NOTIFICATION_HUB_NAME>"; //Azure 푸시 허브 이름
	public static String HubListenConnectionString = "Endpoint=sb://notification-hub.example/;SharedAccessKeyName=DefaultFullSharedAccessSignature;SharedAccessKey=<SHARED_ACCESS_KEY>";

	public static String SenderId = "<GCM_SENDER_ID>";


}
