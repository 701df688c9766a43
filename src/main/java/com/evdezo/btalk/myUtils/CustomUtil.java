/*
 * Static helpers with no state of their own. They turn an Address into up to three location
 * entries of growing detail, pick one side's fields out of a user record, and format distances,
 * URLs and phone numbers. They also open screens, files and external apps. getCustomUser reads
 * MainApplication.mUser. checkIfFileDownload combines a database lookup, the external-storage
 * download folder and DownloadFileTask, so it either opens a file already on disk or downloads it
 * under a name that does not clash. goProfileSetting needs the Context to be an Activity.
 */
package com.evdezo.btalk.myUtils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.Toast;

import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.activity.ProfileSettingActivity;
import com.evdezo.btalk.activity.StoreSettingActivity;
import com.evdezo.btalk.asyncTask.DownloadFileTask;
import com.evdezo.btalk.db.DB_Handler;
import com.evdezo.btalk.model.ChattingLocation;
import com.evdezo.btalk.model.CustomUser;
import com.evdezo.btalk.model.File;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class CustomUtil {

    /**
     * Builds the entries from coarse to fine. The first entry holds country plus region and is
     * always added. The second adds the locality and is added only when address_nm2 was set. The
     * third adds the thoroughfare and is added only when address_nm3 was set. The list can
     * therefore hold one, two or three entries, and it can skip the second while keeping the
     * third.
     */
    public static ArrayList<ChattingLocation> addressToChattingLocationList(Address address) {
        ArrayList<ChattingLocation> chattingLocationArrayList = new ArrayList<>();
        ChattingLocation chattingLocation = new ChattingLocation();
        chattingLocation.setCountry(address.getCountryName());
        // The region takes whichever of admin area and sub-admin area is present; when both are
        // present, the check below overwrites it with both joined by a space, e.g. admin A and
        // sub-admin B give "A B".
        if (address.getAdminArea() != null) {
            chattingLocation.setAddress_nm1(address.getAdminArea());
        } else if (address.getSubAdminArea() != null) {
            chattingLocation.setAddress_nm1(address.getSubAdminArea());
        }
        if (address.getAdminArea() != null && address.getSubAdminArea() != null) {
            chattingLocation.setAddress_nm1(address.getAdminArea() + " " + address.getSubAdminArea());
        }
        chattingLocation.setFull_nm(chattingLocation.getCountry() + " " + chattingLocation.getAddress_nm1());
        chattingLocationArrayList.add(chattingLocation);

        ChattingLocation chattingLocation2 = new ChattingLocation();
        chattingLocation2.setCountry(address.getCountryName());
        if (address.getAdminArea() != null) {
            chattingLocation2.setAddress_nm1(address.getAdminArea());
        } else if (address.getSubAdminArea() != null) {
            chattingLocation2.setAddress_nm1(address.getSubAdminArea());
        }
        if (address.getAdminArea() != null && address.getSubAdminArea() != null) {
            chattingLocation2.setAddress_nm1(address.getAdminArea() + " " + address.getSubAdminArea());
        }

        // Same pairing rule for locality and sub-locality: locality L with sub-locality S gives "L
        // S", and L alone gives "L".
        if (address.getLocality() != null) {
            chattingLocation2.setAddress_nm2(address.getLocality());
        } else if (address.getSubLocality() != null) {
            chattingLocation2.setAddress_nm2(address.getSubLocality());
        }
        if (address.getLocality() != null && address.getSubLocality() != null) {
            chattingLocation2.setAddress_nm2(address.getLocality() + " " + address.getSubLocality());
        }
        chattingLocation2.setFull_nm(chattingLocation2.getCountry() + " " + chattingLocation2.getAddress_nm1() + " " + chattingLocation2.getAddress_nm2());
        if (chattingLocation2.getAddress_nm2() != null) {
            chattingLocationArrayList.add(chattingLocation2);
        }

        ChattingLocation chattingLocation3 = new ChattingLocation();
        chattingLocation3.setCountry(address.getCountryName());
        if (address.getAdminArea() != null) {
            chattingLocation3.setAddress_nm1(address.getAdminArea());
        } else if (address.getSubAdminArea() != null) {
            chattingLocation3.setAddress_nm1(address.getSubAdminArea());
        }
        if (address.getAdminArea() != null && address.getSubAdminArea() != null) {
            chattingLocation3.setAddress_nm1(address.getAdminArea() + " " + address.getSubAdminArea());
        }

        if (address.getLocality() != null) {
            chattingLocation3.setAddress_nm2(address.getLocality());
        } else if (address.getSubLocality() != null) {
            chattingLocation3.setAddress_nm2(address.getSubLocality());
        }
        if (address.getLocality() != null && address.getSubLocality() != null) {
            chattingLocation3.setAddress_nm2(address.getLocality() + " " + address.getSubLocality());
        }

        // Unlike the two levels above, the street level is never joined: thoroughfare wins, and
        // sub-thoroughfare is used only when thoroughfare is null.
        if (address.getThoroughfare() != null) {
            chattingLocation3.setAddress_nm3(address.getThoroughfare());
        } else if (address.getSubThoroughfare() != null) {
            chattingLocation3.setAddress_nm3(address.getSubThoroughfare());
        }
        chattingLocation3.setFull_nm(chattingLocation3.getCountry() + " " + chattingLocation3.getAddress_nm1() + " " + chattingLocation3.getAddress_nm2() + " " + chattingLocation3.getAddress_nm3());
        if (chattingLocation3.getAddress_nm3() != null) {
            chattingLocationArrayList.add(chattingLocation3);
        }
        return chattingLocationArrayList;
    }

    /**
     * Selects which half of the record fills the result. When the record's user_id equals the
     * logged-in user's id, it copies the friend_* fields and sets in to false; otherwise it copies
     * the user_* fields and sets in to true. If no user is logged in, the user_* branch is always
     * taken. friend_st is read from the same getter in both branches.
     */
    public static CustomUser getCustomUser(User user) {
        CustomUser customUser = new CustomUser();

        if (MainApplication.mUser != null && user.getUser_id() == MainApplication.mUser.getId()) {
            customUser.id = user.getFriend_id();
            customUser.user_nm = user.getFriend_user_nm();
            customUser.nickname = user.getFriend_nickname();
            customUser.phone = user.getFriend_phone();
            customUser.friend_st = user.getFriend_st();
            customUser.userId = user.getFriend_userId();
            customUser.profile_img = user.getFriend_profile_img();
            customUser.msg = user.getFriend_msg();
            customUser.in = false;
        } else {
            customUser.id = user.getUser_id();
            customUser.user_nm = user.getUser_nm();
            customUser.nickname = user.getNickname();
            customUser.phone = user.getPhone();
            customUser.friend_st = user.getFriend_st();
            customUser.userId = user.getUserId();
            customUser.profile_img = user.getProfile_img();
            customUser.msg = user.getMsg();
            customUser.in = true;
        }
        return customUser;
    }

    /**
     * A null input yields an empty list rather than null. Each path becomes a File model with only
     * real_path set, in the same order as the input.
     */
    public static ArrayList<File> stringToFile(ArrayList<String> file_list) {
        if (file_list == null) {
            return new ArrayList<>();
        } else {
            ArrayList<File> result = new ArrayList<>();
            for (int i = 0; i < file_list.size(); i++) {
                File file = new File();
                file.setReal_path(file_list.get(i));
                result.add(file);
            }
            return result;
        }
    }

    /**
     * Distances are in metres. 1500 gives "1.5" followed by the unit suffix, 250 gives "250m", 7
     * gives a fixed label, and zero or negative gives an empty string. String.format uses the
     * default locale, so the decimal separator can differ between devices.
     */
    public static String distanceToText(double distance) {
        String result = "";
        if (distance >= 1000d) {
            double result_double = distance / 1000;
            result = String.format("%.1f", result_double) + "\u339E";
        } else if (distance <= 0d) {
            result = "";
        } else {
            // Truncates rather than rounds, so 999.9 becomes "999m" instead of reaching the
            // kilometre branch.
            int result_double = (int) distance;
            if (result_double >= 10) {
                result = String.format("%d", result_double) + "m";
            } else {
                result = "근처";
            }
        }
        return result;
    }

    /**
     * user_gb 1 opens the store settings screen and 2 opens the profile settings screen; any other
     * value does nothing. The result comes back to the calling Activity under request code
     * GO_PROFILE_SETTING.
     */
    public static void goProfileSetting(Context context, User user) {
        Intent intent = null;
        if (user.getUser_gb() == 1) {
            intent = new Intent(context, StoreSettingActivity.class);
        } else if (user.getUser_gb() == 2) {
            intent = new Intent(context, ProfileSettingActivity.class);
        }
        if (intent != null) {
            intent.putExtra("item", user);
            ((Activity) context).startActivityForResult(intent, StaticValues.GO_PROFILE_SETTING);
        }
    }

    /**
     * Form-encodes the whole string, so "a b/c" becomes "a+b%2Fc". It is not suited to encoding a
     * complete URL with its scheme. Null, empty input or an encoding failure all return "".
     */
    public static String encodeUrl(String url) {
        String newUrl = "";
        if (url != null && !url.equals("")) {
            try {
                newUrl = URLEncoder.encode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                newUrl = "";
                e.printStackTrace();
            }
        }
        return newUrl;
    }

    /**
     * Only the part before the first comma is formatted; the comma and everything after it are
     * kept unchanged. For example, "01012345678,123" keeps ",123" after the formatted number.
     */
    public static String getPhoneFormat(String phone) {
        if (phone == null) return "";
        if (phone.contains(",")) {
            int index = phone.indexOf(",");
            String phone_front = phone.substring(0, index);
            String formatNumber = PhoneNumberUtils.formatNumber(phone_front);
            String phone_back = phone.substring(index);
            phone = formatNumber + phone_back;
        } else {
            phone = PhoneNumberUtils.formatNumber(phone);
        }
        return phone;
    }

    /**
     * Looks up the name under which filePath was saved before. With no record, it downloads under
     * a name that is free in the download folder. With a record, it opens the saved file if it
     * still exists, or downloads it again under the recorded name.
     */
    public static void checkIfFileDownload(Context context, String filePath) {
        DB_Handler db_handler = new DB_Handler(context);
        db_handler.open();
        String file_nm = db_handler.select_DownloadFileNm(filePath);
        if (file_nm == null) {
            // Backslashes are normalised so the last "/" marks the file name:
            // "dir\\sub\\photo.jpg" gives "photo.jpg". The normalised path is also what
            // DownloadFileTask receives in this branch.
            filePath = filePath.replace("\\", "/");
            int start = filePath.lastIndexOf("/");
            file_nm = filePath.substring(start + 1);

            java.io.File storage = Environment.getExternalStorageDirectory();
            String download_url = storage.toString() + StaticValues.DOWNLOAD_PATH;
            java.io.File directory = new java.io.File(download_url + file_nm);

            if (directory.exists()) {
                int dotIdx = file_nm.lastIndexOf(".");

                // A suffix goes before the extension. If photo.jpg and photo-1.jpg both exist, the
                // loop checks photo-1.jpg, then photo-2.jpg, and downloads as photo-2.jpg.
                if (dotIdx > 0) {
                    String realfile_nm = file_nm.substring(0, dotIdx);
                    String file_extension = file_nm.substring(dotIdx + 1);
                    int count = 1;
                    while (true) {
                        String newFileNm = realfile_nm + "-" + count + "." + file_extension;
                        LogUtil.e("aa", download_url + newFileNm);
                        directory = new java.io.File(download_url + newFileNm);
                        if (!directory.exists()) {
                            new DownloadFileTask(context, filePath, newFileNm).execute();
                            break;
                        }
                        count++;
                    }

                } else {
                    // Names with no dot, or with a dot only at index 0 such as ".cfg", get the
                    // suffix at the end, e.g. ".cfg-1".
                    int count = 1;
                    while (new java.io.File(download_url + file_nm + "-" + count).exists()) {
                        count++;
                    }
                    new DownloadFileTask(context, filePath, file_nm + "-" + count).execute();
                }
            } else {
                new DownloadFileTask(context, filePath, file_nm).execute();
            }
        } else {
            // The recorded name is resolved in the same download folder, so a file that was moved
            // or deleted there counts as missing.
            java.io.File storage = Environment.getExternalStorageDirectory();
            String download_url = storage.toString() + StaticValues.DOWNLOAD_PATH;
            java.io.File directory = new java.io.File(download_url + file_nm);

            if (directory.exists()) {
                int dotIdx = file_nm.lastIndexOf(".");
                // A name without a dot passes an empty extension to the MIME lookup.
                String file_extension = dotIdx >= 0 ? file_nm.substring(dotIdx + 1) : "";

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setDataAndType(Uri.fromFile(directory), FileUtil.getFileMimeType(file_extension));
                final PackageManager packageManager = context.getPackageManager();
                List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                        PackageManager.GET_META_DATA);
                // queryIntentActivities finds the apps that can handle this data and type. When
                // none can, a toast is shown instead of calling startActivity, which would
                // otherwise throw for an intent with no handler.
                if (list.size() == 0) {
                    Toast.makeText(context, file_nm + "\uc744 \ud655\uc778\ud560 \uc218 \uc788\ub294 \uc571\uc774 \uc124\uce58\ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
                } else {
                    context.startActivity(intent);
                }
            } else {
                new DownloadFileTask(context, filePath, file_nm).execute();
            }
        }
    }

    /**
     * Opens the map app at the given coordinates through its own URI scheme when that package is
     * installed. Otherwise it asks the user whether to open the market page for that package.
     */
    public static void goKaoKaoMapApp(final Context context, double latitude, double longitude) {
        final String KAKAO_PACKAGE = "net.daum.android.map";
        boolean isInstalled = isPackageInstalled(KAKAO_PACKAGE, context.getPackageManager());
        if (isInstalled) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("daummaps://look?p=" + latitude + "," + longitude)));
        } else {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
            alertBuilder.setMessage("카카오맵(다음지도 4.0)을 다운로드 하시겠습니까?");
            alertBuilder.setNegativeButton("취소", null);
            alertBuilder.setPositiveButton("다운로드", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + KAKAO_PACKAGE));
                    context.startActivity(intent);
                }
            });
            alertBuilder.show();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * exception is the whole test.
     */
    public static boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Changes the parent's visibility, not the view's own. GONE also frees the parent's layout
     * space. The parent must be a View.
     */
    public static void visibleParent(View view, boolean visible) {
        if (visible) {
            ((View) view.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) view.getParent()).setVisibility(View.GONE);
        }
    }
}
