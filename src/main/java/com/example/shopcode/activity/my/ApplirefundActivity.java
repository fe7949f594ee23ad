/*
 * Collects a refund request for one order and posts it. onCreate reads order_id and an optional
 * preset receipt status, then sends two GET requests: the order detail, which supplies the refund
 * amount, and the user message, which supplies a contact phone. All replies return through
 * onSuccess and are dispatched by tag. The type, receipt and reason dialogs store their choices in
 * type, status and why. An optional picture, taken or picked through the bottom sheet, is uploaded
 * first and its returned address kept in file. Submit checks that type, status, why and the typed
 * description are non-empty before refund posts them together with file.
 */
package com.example.shopcode.activity.my;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.example.shopcode.R;
import com.example.shopcode.beans.ConfigValue;
import com.example.shopcode.beans.MymessageStateBean;
import com.example.shopcode.beans.OrderdetailsInfoBean;
import com.example.shopcode.beans.RefundBean;
import com.example.shopcode.utils.CameraUtils;
import com.example.shopcode.utils.RequestUtilByOk;
import com.example.shopcode.views.ChooseReasonDialog;
import com.example.shopcode.views.ChooseReceiptStatusDialog;
import com.example.shopcode.views.ChooseRefundTypeDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.reflect.TypeToken;
import com.littlespider.junelibrary.BaseJsonBean;
import com.ruffian.library.widget.RTextView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 申请退款
 */
public class ApplirefundActivity extends AppCompatActivity implements View.OnClickListener, RequestUtilByOk.RequestCallback {
    TextView phone;
    RTextView btn_submit;
    TextView refundmoney;
    EditText etContent;
    RelativeLayout conleftarrow;
    RelativeLayout rl_type;
    RelativeLayout rl_state;
    RelativeLayout rl_reason;
    TextView tvType;
    TextView tvStatus;
    TextView whys;
    /**
     * Only receives the order id here; the request itself is built from the separate fields in
     * refund.
     */
    RefundBean refundBean;
    RequestUtilByOk request = new RequestUtilByOk(this);
    //拍照附件
    public static final int TAKE_PHOTO = 1;
    public static final int SELECT_PHOTO = 2;
    ImageView camera;
    /**
     * Set by takePhoto before the camera starts; onActivityResult reads it back for TAKE_PHOTO.
     */
    private File outputImagePath;//存储拍完照后的图片
    private RxPermissions rxPermissions;
    private boolean hasPermissions = false;//6.0以后的权限申请
    private BottomSheetDialog bottomSheetDialog;
    private View bottomView;
    /**
     * type, status and why start empty, and submit is refused while any of them is still empty;
     * file may stay empty and is then sent as is.
     */
    String type="";
    String status="";
    String why="";
    /**
     * Uploaded picture address, after quotes and backslashes are stripped from the upload reply.
     */
    String file="";
    String orderid;
    String content;
    /**
     * Contact phone taken from the myMessage reply.
     */
    String telphone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applirefund);
        rl_type = findViewById(R.id.rl_type);
        rl_state = findViewById(R.id.rl_state);
        rl_reason = findViewById(R.id.rl_reason);
        refundmoney = findViewById(R.id.refundmoney);
        tvType = findViewById(R.id.type);
        tvStatus = findViewById(R.id.status);
        whys = findViewById(R.id.whys);
        etContent = findViewById(R.id.content);
        btn_submit = findViewById(R.id.btn_submit);
        // jump, called a few lines later, sets a new click listener on this button, and that one
        // replaces this.
        btn_submit.setOnClickListener(this);
        camera = findViewById(R.id.camera);
        phone = findViewById(R.id.phone);
        conleftarrow = findViewById(R.id.conleftarrow);
        refundBean = new RefundBean();
        jump();
        // Read after jump registers its listeners; this order does no harm because the listeners
        // read orderid only when clicked.
        orderid = getIntent().getStringExtra("order_id");
        refundBean.setId(orderid);
        orderDetail(orderid);//订单详情
        // Presets the receipt status chosen on the previous screen ("1" received, "2" not), so
        // submit can pass without opening that dialog. Without the extra it stays unchosen ("").
        if (getIntent().hasExtra("status")) status=getIntent().getStringExtra("status");
        // Its reply is handled by its own tag, so it does not depend on the order detail reply.
        ismymessage();
    }

    private void orderDetail(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("order_id", id);
        request.get("https://api.store.example/index.php/" + "/order/orderDetail",
                params, "order_detail");
    }

    /**
     * 页面跳转
     */
    private void jump() {
        conleftarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        rl_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gettype();
            }
        });
        rl_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getstate();
            }
        });
        rl_reason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getreason();
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                content=etContent.getText().toString();
                // All four values must be non-empty; content is not trimmed, so whitespace alone
                // passes. The picture is optional.
                if(!"".equals(type) && !"".equals(status)&&!"".equals(why)&&!"".equals(content)){
                    refund(content);
                } else{
                    ToastUtils.showShort("申请信息请填写完整");
                }
            }
        });

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeAvatar();
            }
        });
    }

    private void refund(String con) {
        Map<String, String> params = new HashMap<>();
        // The order id goes under the key id here, not order_id as in the detail request.
        params.put("id", orderid);
        params.put("type", type);
        params.put("status", status);
        params.put("whys", why);
        params.put("content", con);//退款说明
        List<String> list = new ArrayList<>();
        list.add(file);
        // An empty string is sent when no picture was uploaded.
        params.put("file", file);
        request.post("https://api.store.example/index.php/" + "/order/refund",
                params, "refund");
    }

    //商家客服电话
    private void ismymessage() {
        Map<String, String> params = new HashMap<>();
        // Sends the stored ConfigValue.token; the reply's user_tel fills the phone line.
        params.put("token", ConfigValue.token);
        request.get("https://api.store.example/index.php/" + "/user/myMessage",
                params, "myMessage");
    }

    /**
     * 选择退款类型
     */
    public void gettype() {
        // Each tap builds a new dialog, and the latest choice overwrites type; the code is what
        // goes to the server, the label only to the screen.
        new ChooseRefundTypeDialog(this, new ChooseRefundTypeDialog.RefundCallback() {
            @Override
            public void yep() {
                type="1";//退货退款
                tvType.setText("退货退款");
            }

            @Override
            public void no() {
                type="2";//不退货退款
                tvType.setText("不退货退款");
            }
        }).show();
    }

    /**
     * 选择收货状态
     */
    public void getstate() {
        // A choice here overwrites any status preset from the launching intent.
        new ChooseReceiptStatusDialog(this, new ChooseReceiptStatusDialog.RefundCallback() {
            @Override
            public void yep() {
                status="1";//已收货
                tvStatus.setText("已收到货");
            }

            @Override
            public void no() {
                status="2";//未收货
                tvStatus.setText("未收到货");
            }
        }).show();
    }

    /**
     * 选择退款原因
     */
    public void getreason() {
        // why holds the displayed text itself, and that text is sent as whys; reasons have no
        // codes.
        new ChooseReasonDialog(this, new ChooseReasonDialog.RefundCallback() {
            @Override
            public void notwant() {
                why = "多拍、错拍、不想要";
                whys.setText(why);
            }

            @Override
            public void damaged() {
                why = "包装/商品破损";
                whys.setText(why);
            }

            @Override
            public void quality() {
                why = "质量问题";
                whys.setText(why);
            }

            @Override
            public void omission() {
                why = "少件/漏发";
                whys.setText(why);
            }

            @Override
            public void spoiled() {
                why = "商品变质/发霉/有异物";
                whys.setText(why);
            }

            @Override
            public void other() {
                why = "其他";
                whys.setText(why);
            }
        }).show();
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * 打开底部弹出菜单，选择拍照或相册
     */
    public void changeAvatar() {
        // A new sheet is built on each tap, so nothing carries over between openings.
        bottomSheetDialog = new BottomSheetDialog(this);
        bottomView = getLayoutInflater().inflate(R.layout.dialog_bottom, null);
        bottomSheetDialog.setContentView(bottomView);
        // Clears the sheet container's background so the inflated dialog_bottom layout's own
        // background shows.
        bottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet)
                .setBackgroundColor(Color.TRANSPARENT);
        TextView tv_take_pictures = bottomView.findViewById(R.id.tv_take_pictures);
        TextView tv_open_album = bottomView.findViewById(R.id.tv_open_album);
        TextView tv_cancel = bottomView.findViewById(R.id.tv_cancel);
        tv_take_pictures.setOnClickListener(view -> {
            // The sheet closes right after the camera or gallery is launched; the picture comes
            // back later in onActivityResult.
            takePhoto();
            ToastUtils.showShort("拍照");
            bottomSheetDialog.cancel();
        });
        tv_open_album.setOnClickListener(view -> {
            openAlbum();
            ToastUtils.showShort("打开相册");
            bottomSheetDialog.cancel();
        });
        tv_cancel.setOnClickListener(view -> bottomSheetDialog.cancel());
        bottomSheetDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case TAKE_PHOTO:
                // Cancelled camera results are ignored; only RESULT_OK uploads the file written to
                // outputImagePath.
                if (resultCode == RESULT_OK) {
                    displayImage(outputImagePath.getAbsolutePath());
                }
                break;
            case SELECT_PHOTO:
                if (resultCode == RESULT_OK) {
                    String imagePath = null;
                    //判断手机系统版本号
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        imagePath = CameraUtils.getImageOnKitKatPath(data, this);
                    } else {
                        imagePath = CameraUtils.getImageBeforeKitKatPath(data, this);
                    }
                    displayImage(imagePath);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 上传图片
     */
    private void displayImage(String imagePath) {
        // Shows nothing itself. It uploads when the path is non-empty (null counts as empty), and
        // the thumbnail appears only when the upload reply reaches onSuccess.
        if (!TextUtils.isEmpty(imagePath)) {
            uploadImage(imagePath);
        }
    }

    private void uploadImage(String imagePath) {
        String path = "https://api.store.example/index.php//order/uploadFile";
        File file = new File(imagePath);
        // The reply comes back under tag "upload" and is treated as a bare address string, not as
        // a BaseJsonBean.
        request.uploadImg(path, file, "upload");
    }

    /**
     * 调用相机拍照
     */
    private void takePhoto() {
        // Names the shot after the current time to the second, giving a yyyy_MM_dd_HH_mm_ss.jpg
        // file in the app's external cache directory.
        String fileName = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date());
        outputImagePath = new File(getExternalCacheDir(), fileName + ".jpg");
        Intent takePhotoIntent = CameraUtils.getTakePhotoIntent(this, outputImagePath);
        startActivityForResult(takePhotoIntent, TAKE_PHOTO);
    }

    /**
     * 从相册选取图片
     */
    private void openAlbum() {
        int checkCameraPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);
        int checkStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The gallery opens only when camera and storage permissions are both already granted;
        // otherwise they are requested, and after granting the user must tap the album option
        // again.
        if (checkCameraPermission == PackageManager.PERMISSION_GRANTED && checkStoragePermission == PackageManager.PERMISSION_GRANTED) {
            //获得了权限，做逻辑处理
            Intent choosePhotoIntent = CameraUtils.getSelectPhotoIntent();
            startActivityForResult(choosePhotoIntent, SELECT_PHOTO);
        } else {
            checkVersion();
        }
    }

    //判断版本是否需要动态申请权限。
    private void checkVersion() {
        // From Android 6.0 (API 23) these permissions are requested at runtime; below that the
        // code only shows a toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            rxPermissions = new RxPermissions(this);
            // The callback gets one combined result, true only if both permissions are granted.
            rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(granted -> {
                        if (granted) {
                            ToastUtils.showShort("已获取权限");
                            hasPermissions = true;
                        } else { // 未获取权限
                            ToastUtils.showShort("权限未开启");
                            hasPermissions = false;
                        }
                    });
        } else {
            ToastUtils.showShort("无需请求动态权限");
        }
    }

    /**
     * Builds a new string without any occurrence of chchar. For example, the upload reply
     * "a\/b.jpg" in quotes loses its quotes on the first pass, giving a\/b.jpg, and its backslash
     * on the second, giving a/b.jpg. A null source throws NullPointerException.
     */
    public String deleteCharString0(String sourceString, char chchar) {
        String result = "";
        for (int i = 0; i < sourceString.length(); i++) {
            if (sourceString.charAt(i) != chchar) {
                result += sourceString.charAt(i);
            }
        }
        return result;
    }

    @Override
    public void onSuccess(String result, String tag) {
        // The upload reply bypasses the code check below; whatever text comes back becomes file
        // once unescaped.
        if ("upload".equals(tag)) {
            file = deleteCharString0(deleteCharString0(result, '"'), '\\');
            Glide.with(this).load(file).into(camera);
        } else {
            //判断是否请求成功
            BaseJsonBean<String> resultbean = GsonUtils.fromJson(result, BaseJsonBean.class);
            if (resultbean.getCode() == 1) {
                if ("order_detail".equals(tag)) {//订单详情
                    BaseJsonBean<OrderdetailsInfoBean.OrderDetail> bean = GsonUtils.fromJson(result,
                            new TypeToken<BaseJsonBean<OrderdetailsInfoBean.OrderDetail>>() {
                            }.getType());
                    String money = bean.getData().getPrice();
                    String num = bean.getData().getBuy_num();
                    // Amount is unit price times quantity. For example, price "12.50" and buy_num
                    // "3" give 37.50, because BigDecimal keeps the price's two decimals. A
                    // non-numeric price or a non-integer count throws NumberFormatException.
                    BigDecimal sum = new BigDecimal(money).multiply(new BigDecimal(Integer.parseInt(num)));
                    refundmoney.setText("¥ " + sum);
                } else if ("refund".equals(tag)) {//退款
                    BaseJsonBean<RefundBean> bean = GsonUtils.fromJson(result,
                            new TypeToken<BaseJsonBean<RefundBean>>() {
                            }.getType());
                    if (bean.getCode() == 1) {
                        // Closes only on code 1. Other refund replies show the server's message
                        // and keep the form.
                        ToastUtils.showShort("您的申请已提交，请耐心等待～");
                        finish();
                    }
                } else if ("myMessage".equals(tag)) {
                    BaseJsonBean<MymessageStateBean> bean = GsonUtils.fromJson(result,
                            new TypeToken<BaseJsonBean<MymessageStateBean>>() {
                            }.getType());
                    // Kept in telphone as well as shown.
                    telphone = bean.getData().getUser_tel();
                    phone.setText("联系电话：" + telphone);
                }
            } else if ("refund".equals(tag)) {
                ToastUtils.showShort(resultbean.getMsg());
            }
        }
    }

    @Override
    public void onFailed() {

    }

}
