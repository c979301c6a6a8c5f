/*
 * Renders a QR code for the text in the intent extra "Content", passing the launcher icon to
 * CodeCreator as the logo. Open it through showQRCode so the extra is stored under the key
 * onCreate reads. A touch outside the window bounds finishes the activity.
 */
package com.dravelin.com.wzsb.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.dravelin.com.wzsb.R;
import com.yzq.zxinglibrary.encode.CodeCreator;

public class QRCodeActivity extends Activity {
    private String content = "二维码内容";

    private Bitmap qrCodeBitmap,blackBitmap,logoBitmap;
    private ImageView qrCodeImg;

    // 二维码图片的宽、高
    private int width = 650;
    /**
     * Width and height, 650 each, are the size handed to CodeCreator.createQRCode.
     */
    private int height = 650;
    // 二维码容错率
    private String error_correction_level = "H";
    // 二维码边距
    private String margin = "2";
    // 二维码颜色
    private int color_black = 0xFF000000;
    private int color_white = 0xFFFFFFFF;

    public static void showQRCode(Activity activity,String content){
        Intent intent = new Intent(activity, QRCodeActivity.class);
        intent.putExtra("Content",content);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);

        content = getIntent().getStringExtra("Content");

        qrCodeImg = findViewById(R.id.qrcode_img);
        generateQRCodeAndDisplay();
        setFinishOnTouchOutside(true);
    }

    private void generateQRCodeAndDisplay() {
        // Empty content produces no code, only a toast, and the image view is left unchanged.
        if (content.length() > 0) {
            Bitmap logo = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            qrCodeBitmap = CodeCreator.createQRCode(content,width,height,logo);

            qrCodeImg.setImageBitmap(qrCodeBitmap);
        }else{
            Toast.makeText(this,"没有二维码内容！",Toast.LENGTH_SHORT).show();
        }
    }
}
