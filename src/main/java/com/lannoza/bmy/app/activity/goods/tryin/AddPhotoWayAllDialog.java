/*
 * Shows a two-button dialog that sends the user to one of two image sources for try-on. The local
 * button opens AddPhotoWayLocalDialog for camera or album, and the other button starts
 * ChoosePhotoActivity in model mode. In both cases this dialog dismisses itself after handing off.
 * Both buttons share one listener that branches on the view id, and onCreate is what attaches it.
 */
package com.lannoza.bmy.app.activity.goods.tryin;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lannoza.bmy.app.activity.R;

/**
 * 选择添加图片方式的弹出窗口
 */
public class AddPhotoWayAllDialog extends Dialog {

    private Context context;
    private Button localBtn;
    private Button activityBtn;
    private String titleName;//标题名称（就是弹出dialog的名称）
    private int tryType;

    // 设置选择方式的监听器
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int vId = v.getId();
            if (R.id.local_btn == vId) {
                // 页面跳转
                AddPhotoWayLocalDialog addPhotoDialog = new AddPhotoWayLocalDialog(context, "选择本地图片", 0);
                addPhotoDialog.show();
                // The new dialog is shown before this one is dismissed; it is an independent
                // Dialog, so closing this one does not close it.
                AddPhotoWayAllDialog.this.dismiss();
            } else if (R.id.activity_btn == vId) {
                // 页面只需要做跳转
                Intent modelIntent = new Intent(context, ChoosePhotoActivity.class);
                // CHOOSE_TYPE_MODEL makes ChoosePhotoActivity fetch the model image list instead
                // of the user's own pictures.
                modelIntent.putExtra("chooseType", ChoosePhotoActivity.CHOOSE_TYPE_MODEL);// 模特类型
                context.startActivity(modelIntent);
                AddPhotoWayAllDialog.this.dismiss();
            }
        }
    };

    // 构造方法
    public AddPhotoWayAllDialog(Context context, String titleName, int tryType) {
        super(context);

        this.context = context;
        this.titleName = titleName;
        this.tryType = tryType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_photo_way_all_dialog);
        setTitle(titleName);
        // 初始化按钮
        localBtn = (Button) findViewById(R.id.local_btn);// 选择本地
        activityBtn = (Button) findViewById(R.id.activity_btn);// 选择模特

        // 设置监听器
        localBtn.setOnClickListener(clickListener);
        activityBtn.setOnClickListener(clickListener);
    }
}
