/*
 * Reuses AddPushAlarmTask with the same constructor arguments and changes only the hooks it
 * overrides. Those are the endpoint path, the extra form fields for the alarm id and the four keep
 * flags, and the success and failure message resources.
 */
package com.evdezo.btalk.asyncTask;

import android.content.Context;

import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;

import com.evdezo.btalk.R;
import com.evdezo.btalk.model.Location;
import com.evdezo.btalk.model.PushAlarm;

import java.util.ArrayList;

/**
 * Sends an edited push alarm like AddPushAlarmTask, with its id and the keep_*_fl flags telling
 * which stored attachment stays.
 */
public class UpdatePushAlarmTask extends AddPushAlarmTask {

    public UpdatePushAlarmTask(Context context, PushAlarm pushAlarm, ArrayList<String> imagePath, ArrayList<String> filePath,
                               ArrayList<Location> locationList, ArrayList<String> videoPath, ArrayList<String> videoThumbPath) {
        super(context, pushAlarm, imagePath, filePath, locationList, videoPath, videoThumbPath);
    }

    @Override
    protected String path() {
        // This path replaces the add endpoint, while everything else in the upload stays with the
        // parent.
        return "/mobile/pushalarm/update.do";
    }

    @Override
    protected void addFields(MultipartEntityBuilder builder) {
        // Each value is read from the PushAlarm passed to the constructor and written through the
        // parent's text helper.
        text(builder, "id", pushAlarm.getId());
        text(builder, "keep_image_fl", pushAlarm.getKeep_image_fl());
        text(builder, "keep_file_fl", pushAlarm.getKeep_file_fl());
        text(builder, "keep_map_fl", pushAlarm.getKeep_map_fl());
        text(builder, "keep_video_fl", pushAlarm.getKeep_video_fl());
    }

    @Override
    protected int successMsg() {
        // A string resource id. It is returned instead of the parent's, and the parent decides
        // when to show it.
        return R.string.update_success_msg;
    }

    @Override
    protected int failMsg() {
        // A string resource id returned in place of the parent's failure message.
        return R.string.update_fail_msg;
    }
}
