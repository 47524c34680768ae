/*
 * Serves a WebView as its chrome client for either the main activity or a detail page, chosen by
 * the constructor flag. JavaScript alert and confirm calls become app dialogs whose buttons
 * dismiss the shared mAlertDialog and settle the JsResult, and an alert of exactly close: finishes
 * the newest pending PageActivity instead. A file input goes from onShowFileChooser, which stores
 * its callback on the selected activity, through imageChooser's runtime permission check to
 * androidImageChooser. That method launches a gallery-plus-camera chooser with request code 101
 * from that activity, so the result is delivered there.
 */
package kr.co.cyrivex.sigongin.worker.web;

import app.core.AppUtils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.media.util.MediaUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import kr.co.cyrivex.sigongin.worker.MainActivity;
import kr.co.cyrivex.sigongin.worker.MyApplication;
import kr.co.cyrivex.sigongin.worker.PageActivity;
import kr.co.cyrivex.sigongin.worker.R;

public class ChromeClient extends WebChromeClient {
    /**
     * Compared with == true, which unboxes it, so it must not be null; it also decides which of
     * the two activity fields below is set.
     */
    private Boolean mIsMain; // 메인 페이지인지 혹은 세부페이지인지 구분
    private static final String TYPE_IMAGE = "image/*";
    private MainActivity mMainActivity; // 메인 액티비티
    private PageActivity mPageActivity;
    private Context mContext; // 액티비티 컨텍스트
    private Context mApplicationContext; // 어플리케이션 컨텍스트

    /**
     * Shared by the alert and confirm dialogs; their button listeners read this field at click
     * time to dismiss the dialog they belong to.
     */
    private AlertDialog mAlertDialog; // 알럿 다이얼로그

    /**
     * Reads the static instance of the chosen activity at construction, so that activity must
     * already have set it. The other activity field stays null, which is why every later method
     * branches on mIsMain the same way.
     */
    public ChromeClient(Context applicationContext, Context context, Boolean isMain) {
        this.mApplicationContext = applicationContext;
        this.mContext = context;
        this.mIsMain = isMain;
        if(isMain == true) {
            this.mMainActivity = MainActivity.instance;
        } else {
            this.mPageActivity = PageActivity.instance;
        }
    }

    /**
     * 컨텐츠 중 Javascript 에서 alert(...)을 출력할 경우 (alert("Hello world!!!"))
     */
    @Override
    public boolean onJsAlert(final WebView view, String url, String message, final JsResult result) {
        // 웹뷰에서 close: 명령이 날라온 경우
        if("close:".equals(message)) {
            // A close: alert finishes the newest entry of MyApplication.pendingRequests, cast to
            // PageActivity. With an empty list len - 1 is -1 and nothing is finished, but the
            // alert is still confirmed so the page continues.
            int len = MyApplication.pendingRequests.size();
            if(len - 1 >= 0) {
                Object obj = MyApplication.pendingRequests.get(len - 1);
                if(obj != null) {
                    ((PageActivity)obj).finish();
                }
            }

            // 처리 완료 알림
            result.confirm();

            // 완료
            return true;
        }

        // 다이얼로그 생성
        mAlertDialog = AppUtils.createAlertDialog(mContext, message, null, null, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs after createAlertDialog has returned, so mAlertDialog refers to this
                // dialog; confirm() lets the page's alert() call return.
                mAlertDialog.dismiss();
                result.confirm();
            }
        }, null);

        mAlertDialog.show();

        // Returning true tells the WebView this client shows the dialog itself, so it must settle
        // the JsResult later.
        return true;
    }

    /**
     * 컨텐츠 중 Javascript 에서 confirm(...)을 출력할 경우 (confirm("Are you sure?"))
     */
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        // 전달받은 문자열을 구분자(&#65279;)로 분리하여 메시지, 확인/취소 버튼 문구, 전화번호로 처리
        String messageStr = message;
        String title = "";
        String yesBtn = "";
        String noBtn = "";
        String callBtn = "";
        // Splits on the literal text "&#65279;". For example,
        // "Leave?&#65279;Stay&#65279;Go&#65279;0000" gives a message, yes and no labels, and a
        // dial number. split drops trailing empty pieces, and an empty message still yields one
        // part.
        String[] messageArray = message.split("&#65279;");
        // Only four or more parts fill callBtn, which selects the dialog with the call button
        // below; parts past the fourth are ignored. A two-part message falls to the last branch:
        // for "Sure?&#65279;OK" the array has 2 entries, so only "Sure?" is used and both button
        // labels stay empty.
        if (messageArray.length >= 4) {
            title = "";
            messageStr = messageArray[0];
            yesBtn = messageArray[1];
            noBtn = messageArray[2];
            callBtn = messageArray[3];
        } else if(messageArray.length >= 3) {
            title = "";
            messageStr = messageArray[0];
            yesBtn = messageArray[1];
            noBtn = messageArray[2];
        } else if(messageArray.length >= 1) {
            title = "";
            messageStr = messageArray[0];
        }

        // Copied into a final local because callBtn is reassigned above and so cannot be captured
        // by the anonymous listener.
        final String mobileNo = callBtn;

        // 다이얼로그 생성
        if(!AppUtils.isEmptyString(callBtn)) { // 1. 전화하기 버튼을 포함한 경우
            // 버튼 2개와 전화걸기 버튼을 포함한 다이얼로그 생성
            OnClickListener yesOnClick = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAlertDialog.dismiss();
                    // confirm() makes the page's confirm() call return true.
                    result.confirm();
                }
            };

            OnClickListener noOnClick = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAlertDialog.dismiss();
                    // cancel() makes the page's confirm() call return false.
                    result.cancel();
                }
            };

            OnClickListener callOnClick = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL only opens the dialer with the number from the fourth part
                    // filled in; the page's confirm() then receives false, as with the no button.
                    Uri uri = Uri.parse("tel:" + mobileNo);
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    mContext.startActivity(intent);
                    mAlertDialog.dismiss();
                    result.cancel();
                }
            };

            // This variant builds its own three-button dialog from the alert_sigongin_dialog
            // layout rather than using AppUtils.createAlertDialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            if (!AppUtils.isEmptyString(title)) {
                SpannableString spannableString = new SpannableString(title);
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.red)), 0, 0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(0.9f), 0, 0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                builder.setTitle(spannableString);
            }

            // Casts mContext to Activity, so this path requires an activity context; any other
            // context type throws ClassCastException here.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            View alert_content = inflater.inflate(R.layout.alert_sigongin_dialog, null);
            builder.setView(alert_content);

            TextView text_title = alert_content.findViewById(R.id.text_title);
            TextView text_message = alert_content.findViewById(R.id.text_message);
            View message_divider = alert_content.findViewById(R.id.horizontalDivider);
            Button btn_yes = alert_content.findViewById(R.id.btn_yes);
            Button btn_no = alert_content.findViewById(R.id.btn_no);
            Button btn_call = alert_content.findViewById(R.id.btn_call);

            // Empty labels fall back to 확인 and 취소.
            if(!AppUtils.isEmptyString(yesBtn)) {
                btn_yes.setText(yesBtn);
            } else {
                btn_yes.setText("확인");
            }
            if(!AppUtils.isEmptyString(noBtn)) {
                btn_no.setText(noBtn);
            } else {
                btn_no.setText("취소");
            }
            if(!AppUtils.isEmptyString("전화하기")) {
                btn_call.setText("전화하기");
            } else {
                btn_call.setText("전화걸기");
            }
            int padding = 0;
            // getDimension returns the app_side_5dp size in pixels for the current screen; the int
            // cast drops any fraction, and the padding is applied only when no title is set.
            padding = (int) mContext.getResources().getDimension(R.dimen.app_side_5dp);

            if (AppUtils.isEmptyString(title)) {
                text_message.setPadding(0, padding, 0, 0);
            }

            text_message.setText(messageStr);
            text_message.setVisibility(View.VISIBLE);

            AlertDialog alertDialog = builder.create();
            // Not cancelable, so back or an outside tap cannot close it and the JsResult is
            // settled through one of the three buttons.
            alertDialog.setCancelable(false);

            // 다이얼로그의 버튼클릭 이벤트 정의
            btn_yes.setOnClickListener(yesOnClick);
            btn_no.setOnClickListener(noOnClick);
            btn_call.setOnClickListener(callOnClick);

            // Assigned before show() and before any click, because the listeners dismiss whatever
            // mAlertDialog holds when they run.
            mAlertDialog = alertDialog;
        } else { // 2. 전화하기 버튼을 포함하지 않은 경우
            // 다이얼로그 생성
            mAlertDialog = AppUtils.createAlertDialog(mContext, messageStr, yesBtn, noBtn, new OnClickListener() {
                // Without a call number, AppUtils.createAlertDialog builds the two-button dialog
                // with the parsed labels; yes confirms and no cancels the JsResult.
                @Override
                public void onClick(View v) {
                    mAlertDialog.dismiss();
                    result.confirm();
                }
            }, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAlertDialog.dismiss();
                    result.cancel();
                }
            });
        }

        mAlertDialog.show();

        return true;
    }

    /**
     * Called for a page file input. An earlier callback still held is answered with null before
     * being replaced, which closes that request empty instead of leaving it waiting.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // 이전 콜백이 남아있으면 취소 처리 후 새 콜백 등록
        if(mIsMain == true) {
            if (mMainActivity.filePathCallback != null) {
                mMainActivity.filePathCallback.onReceiveValue(null);
            }
            // Stored on the activity because the chooser is started from that activity, so its
            // result is delivered there rather than to this client.
            mMainActivity.filePathCallback = filePathCallback;
        } else {
            if (mPageActivity.uploadCallback != null) {
                mPageActivity.uploadCallback.onReceiveValue(null);
            }
            mPageActivity.uploadCallback = filePathCallback;
        }

        imageChooser();
        // Returning true claims the request, so the stored callback must be answered later, even
        // with null.
        return true;
    }

    /**
     * 이미지 파일 선택기 열기
     */
    private void imageChooser() {
        // Each API level needs a different set: 33 and up CAMERA plus READ_MEDIA_IMAGES, 30 to 32
        // CAMERA plus READ_EXTERNAL_STORAGE, and 29 or lower also WRITE_EXTERNAL_STORAGE. If any
        // is missing, they are requested with request code 6 and the chooser is not opened in this
        // call, so the stored callback stays pending.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+ (API 33+)
            if (!MediaUtils.hasPermission(mContext, Manifest.permission.CAMERA) || !MediaUtils.hasPermission(mContext, Manifest.permission.READ_MEDIA_IMAGES)) {
                // Requesting needs an Activity; with another context type nothing is requested or
                // opened here.
                if(mContext instanceof Activity) {
                    MediaUtils.requestPermissionsIfNeeded(mContext, new String[] { Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES }, 6);
                }
            } else {
                androidImageChooser();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11 ~ 12 (API 30~32)
            if (!MediaUtils.hasPermission(mContext, Manifest.permission.CAMERA) || !MediaUtils.hasPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                if(mContext instanceof Activity) {
                    MediaUtils.requestPermissionsIfNeeded(mContext, new String[] { Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE }, 6);
                }
            } else {
                androidImageChooser();
            }
        } else {
            // API 29 이하
            if (!MediaUtils.hasPermission(mContext, Manifest.permission.CAMERA) || !MediaUtils.hasPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) || !MediaUtils.hasPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if(mContext instanceof Activity) {
                    MediaUtils.requestPermissionsIfNeeded(mContext, new String[] { Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE }, 6);
                }
            } else {
                androidImageChooser();
            }
        }
    }

    /**
     * 안드로이드 자체 이미지 선택기 열기
     */
    public void androidImageChooser() {
        // 기기기본 이미지 선택기와 카메라 실행
        // Camera
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The package manager, temp file and FileProvider calls all use the activity that mIsMain
        // selects.
        final PackageManager packageManager = mIsMain == true ? mMainActivity.getPackageManager() : mPageActivity.getPackageManager();
        // The camera file and output URI are prepared only when some app can handle
        // ACTION_IMAGE_CAPTURE.
        if (captureIntent.resolveActivity(packageManager) != null) {
            File photoFile = null;
            try {
                // createImageFile(Context) writes into that activity's own external Pictures
                // folder; an IOException leaves photoFile null.
                photoFile = mIsMain == true ? createImageFile(mMainActivity) : createImageFile(mPageActivity);
            } catch (IOException ex) {
                // Error occurred while creating the File
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                if(mIsMain == true) {
                    // The activity keeps the path as a file: URI string such as
                    // file:/…/Pictures/SigonginWorker123.jpg, and the same string is sent as the
                    // PhotoPath extra.
                    mMainActivity.cameraImageUrl = "file:" + photoFile.getAbsolutePath();
                    captureIntent.putExtra("PhotoPath", mMainActivity.cameraImageUrl);
                } else {
                    mPageActivity.pendingUri = "file:" + photoFile.getAbsolutePath();
                    captureIntent.putExtra("PhotoPath", mPageActivity.pendingUri);
                }

                // FileProvider turns the file into a content URI under the given authority, which
                // must match a provider the app declares; getUriForFile throws
                // IllegalArgumentException for a file outside its configured paths.
                Uri contentUri = mIsMain == true ? FileProvider.getUriForFile(mMainActivity, "kr.co.cyrivex.sigongin.worker.android.fileprovider", photoFile) : FileProvider.getUriForFile(mPageActivity, "kr.co.cyrivex.sigongin.worker.android.fileprovider", photoFile);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
            } else {
                // When the file cannot be created the camera entry is dropped, so the chooser
                // offers only the gallery pick.
                captureIntent = null;
            }
        }

        // ACTION_PICK on the external image collection lets a gallery app return the selected
        // image URIs.
        final Intent explicit = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // 선택 가능 개수가 2개 이상이면 복수 선택 허용
        int selectCount = 1;
        try {
            // Any failure parsing getSelectCount keeps 1: "3" enables multiple selection, while
            // "1" or null leaves single selection.
            selectCount = Integer.parseInt(MediaUtils.getSelectCount(mContext));
        } catch (Exception e) { }
        if (selectCount > 1) {
            explicit.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        // 구글 포토가 있으면 우선 사용
        List<ResolveInfo> list = mContext.getPackageManager().queryIntentActivities(explicit, 0);
        if (list.isEmpty()) {
            Log.d("TEST", "공유할 수 있는 앱 없음");
        }
        // The pick intent is pinned to the first resolving app whose package name contains the
        // checked photos package string; otherwise the system decides, and an empty list is only
        // logged.
        for (ResolveInfo r : list) {
            String packageName = r.activityInfo.packageName;
            if (packageName.contains("com.google.android.apps.photos")) {
                explicit.setPackage(packageName);
                break;
            }
        }

        // Chooser of filesystem options.
        final Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        // The chooser wraps the pick intent and lists the camera intent, if any, as an extra
        // initial entry; an empty array adds none.
        chooserIntent.putExtra(Intent.EXTRA_INTENT, explicit);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");

        // Add the camera options.
        Intent[] cameraIntents = captureIntent != null ? new Intent[]{captureIntent} : new Intent[0];
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents);
        if(mIsMain == true) {
            // Request code 101 is also used by the legacy openFileChooser, so the activity
            // receives the same code from both paths.
            mMainActivity.startActivityForResult(chooserIntent, 101);
        } else {
            mPageActivity.startActivityForResult(chooserIntent, 101);
        }
    }

    /**
     * 갤러리 이미지 선택기 열기
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        // Single-URI callback of the older chooser path, kept in the activity's legacy field
        // separate from the Uri[] callback. This variant opens the gallery pick directly, with no
        // permission check and no camera entry.
        if(mIsMain == true) {
            mMainActivity.uploadCallbackLegacy = uploadMsg;
        } else {
            mPageActivity.legacyUploadCallback = uploadMsg;
        }

        final Intent explicit = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // 선택 가능 개수가 2개 이상이면 복수 선택 허용
        int selectCount = 1;
        try {
            selectCount = Integer.parseInt(MediaUtils.getSelectCount(mContext));
        } catch (Exception e) { }
        if (selectCount > 1) {
            explicit.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        // 구글 포토가 있으면 우선 사용
        List<ResolveInfo> list = mContext.getPackageManager().queryIntentActivities(explicit, 0);
        if (list.isEmpty()) {
            Log.d("TEST", "공유할 수 있는 앱 없음");
        }
        for (ResolveInfo r : list) {
            String packageName = r.activityInfo.packageName;
            if (packageName.contains("com.google.android.apps.photos")) {
                explicit.setPackage(packageName);
                break;
            }
        }
        if(mIsMain == true) {
            mMainActivity.startActivityForResult(explicit, 101);
        } else {
            mPageActivity.startActivityForResult(explicit, 101);
        }
    }

    /**
     * createTempFile creates an empty file named from the prefix, a generated number and .jpg,
     * such as SigonginWorker12345.jpg, in the public Pictures directory.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String imageFileName = "SigonginWorker";
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return image;
    }

    /**
     * Same naming, but in the app's own external Pictures folder from getExternalFilesDir; if that
     * returns null, createTempFile falls back to the default temporary directory.
     */
    private File createImageFile(Context context) throws IOException {
        // Create an image file name
        String imageFileName = "SigonginWorker";
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date());
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return image;
    }

    /**
     * 파일 선택기 열기 (accept 타입 지정)
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String AcceptType) {
        // Delegates with an empty capture value.
        openFileChooser(uploadMsg, AcceptType, "");
    }

    /**
     * 파일 선택기 열기 (accept 타입 및 capture 지정)
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String AcceptType, String capture) {
        // AcceptType and capture are only logged; the request always goes through imageChooser, so
        // permissions are checked and the camera option is offered whatever type the page asks
        // for.
        MediaUtils.debugLog("openFileChooser : " + AcceptType + "/" + capture);
        if(mIsMain == true) {
            mMainActivity.uploadCallbackLegacy = uploadMsg;
        } else {
            mPageActivity.legacyUploadCallback = uploadMsg;
        }

        imageChooser();
    }
}
