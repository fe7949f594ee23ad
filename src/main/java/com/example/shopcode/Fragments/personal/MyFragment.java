/*
 * Displays the shop app's personal page: an avatar, a name or login prompt, order-status tiles
 * with count badges, and rows that open addresses, favourites, profile editing, history, settings,
 * about, customer service and logout. Login state lives in the isLogin flag, which only the
 * isLogin and myMessage responses set to true and which the logout paths set back to false. On
 * every resume, and whenever a login dialog closes, three GET requests (login check, profile,
 * order counts) go out through one RequestUtilByOk, and onSuccess routes each response by its tag.
 * Each row and tile reads isLogin at tap time and either opens its screen or shows the bottom
 * login dialog. A posted MymessageStateBean event resets the page to its logged-out look.
 */
package com.example.shopcode.Fragments.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.example.shopcode.R;
import com.example.shopcode.activity.my.AboutweActivity;
import com.example.shopcode.activity.my.EditdataActivity;
import com.example.shopcode.activity.my.MyaddressActivity;
import com.example.shopcode.activity.my.MycollectActivity;
import com.example.shopcode.activity.my.MyorderActivity;
import com.example.shopcode.activity.my.MysetupActivity;
import com.example.shopcode.activity.my.RecordActivity;
import com.example.shopcode.beans.ConfigValue;
import com.example.shopcode.beans.LoginStateBean;
import com.example.shopcode.beans.MymessageStateBean;
import com.example.shopcode.beans.OrderMunBean;
import com.example.shopcode.utils.RequestUtilByOk;
import com.example.shopcode.views.CustomerDialog;
import com.example.shopcode.views.LoginBottomDialog;
import com.example.shopcode.views.QuitDialog;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.littlespider.junelibrary.BaseJsonBean;
import com.ruffian.library.widget.RTextView;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the click listener for the five order-status tiles and as the callback for every
 * request it sends, so all responses come back through onSuccess or onFailed.
 */
public class MyFragment extends Fragment implements View.OnClickListener, RequestUtilByOk.RequestCallback {
    View background;
    ShapeableImageView head;
    TextView loginname;
    RTextView rt_loginname;
    LinearLayout details;
    RelativeLayout rl_myaddress;
    RelativeLayout rl_mycollect;
    RelativeLayout rl_edit;
    RelativeLayout rl_browse;
    RelativeLayout rl_aboutwe;
    RelativeLayout rl_quit;
    RelativeLayout forpayment;
    RelativeLayout sendgoods;
    RelativeLayout forgoods;
    LinearLayout beengoods;
    LinearLayout haverefund;


    ImageView setup;
    RelativeLayout rl_customer;


    /**
     * Profile name and avatar URL from the latest myMessage response; rl_edit forwards them to the
     * edit screen, and they stay null until that response has arrived.
     */
    String name;
    String avatar;

    ImageView iv1;
    ImageView iv2;
    ImageView iv3;
    TextView tv_num1;
    TextView tv_num2;
    TextView tv_num3;
    /**
     * Order counts from the latest order_mun response, kept as strings and compared with "0" to
     * decide whether each badge shows.
     */
    String num1;
    String num2;
    String num3;
    /**
     * Built with this fragment as its callback, so each response is reported to onSuccess or
     * onFailed together with the tag passed to get or post.
     */
    RequestUtilByOk request = new RequestUtilByOk(this);
    /**
     * Becomes true only after a code-1 isLogin or myMessage response, and is reset by
     * refreshUserInfo and the isLoginOut response. Every tap handler reads it to choose between
     * opening a screen and showing the login dialog.
     */
    private boolean isLogin = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_my, container, false);
        // Registered when the view is created and unregistered in onDestroyView, so events can
        // arrive while the view exists. refreshUserInfo touches views set in onViewCreated.
        EventBus.getDefault().register(this);
        return view;
    }


    /**
     * Runs before onResume, so every view field is assigned before the first requests go out and
     * their responses write to those views.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        background = view.findViewById(R.id.background);
        //登录前部件初始化
        head = view.findViewById(R.id.head);
        loginname = view.findViewById(R.id.login_name);
        rt_loginname = view.findViewById(R.id.rt_login_name);
        details = view.findViewById(R.id.details);
        rl_myaddress = view.findViewById(R.id.rl_myaddress);
        rl_mycollect = view.findViewById(R.id.rl_mycollect);
        rl_edit = view.findViewById(R.id.rl_edit);
        setup = view.findViewById(R.id.setup);
        rl_browse = view.findViewById(R.id.rl_browse);
        rl_aboutwe = view.findViewById(R.id.rl_aboutwe);
        rl_customer = view.findViewById(R.id.rl_customer);
        rl_quit = view.findViewById(R.id.rl_quit);

        iv1 = view.findViewById(R.id.iv1);
        iv2 = view.findViewById(R.id.iv2);
        iv3 = view.findViewById(R.id.iv3);
        tv_num1 = view.findViewById(R.id.tv_num1);
        tv_num2 = view.findViewById(R.id.tv_num2);
        tv_num3 = view.findViewById(R.id.tv_num3);

        // Badges start hidden and appear only once an order_mun response reports a count other
        // than "0".
        hideBadges();


        // The five status tiles share this fragment's onClick, which turns each tile's id into an
        // order type.
        forpayment = view.findViewById(R.id.forpayment);
        forpayment.setOnClickListener(this);
        sendgoods = view.findViewById(R.id.sendgoods);
        sendgoods.setOnClickListener(this);
        forgoods = view.findViewById(R.id.forgoods);
        forgoods.setOnClickListener(this);
        beengoods = view.findViewById(R.id.beengoods);
        beengoods.setOnClickListener(this);
        haverefund = view.findViewById(R.id.haverefund);
        haverefund.setOnClickListener(this);


        view.findViewById(R.id.bt_login).setOnClickListener(view1 -> {
        });

        // With no connected network, the tappable rows and tiles are disabled for the life of this
        // view; no shown code enables them again. The setup icon is not in this list, so it stays
        // tappable.
        if (!checkNetworkAvailable(getActivity())) {
            rt_loginname.setEnabled(false);
            details.setEnabled(false);
            forpayment.setEnabled(false);
            sendgoods.setEnabled(false);
            forgoods.setEnabled(false);
            beengoods.setEnabled(false);
            haverefund.setEnabled(false);

            rl_edit.setEnabled(false);
            rl_myaddress.setEnabled(false);
            rl_mycollect.setEnabled(false);
            rl_browse.setEnabled(false);
            rl_customer.setEnabled(false);
            rl_aboutwe.setEnabled(false);
            rl_quit.setEnabled(false);
            Toast.makeText(getContext(),"请检查网络是否连接！",Toast.LENGTH_SHORT).show();
        }

        // Listeners are attached even when the rows were just disabled; a disabled view does not
        // pass taps on to its click listener.
        getJump();
    }

    /**
     * Posts the given string under the key order with tag test_pay; onSuccess has no branch for
     * that tag, so a success response only passes through the shared code check.
     */
    private void testLogin(String str) {
        Map<String, String> params = new HashMap<>();
        params.put("order", str);
        request.post("https://api.shop.example/index.php/pay/weChatAppPay", params, "test_pay");
    }

    /**
     * Refreshes login state, profile and order counts each time the page becomes visible again,
     * for example after returning from the edit or order screens; each response is handled by its
     * tag in onSuccess.
     */
    @Override
    public void onResume() {
        super.onResume();
        ismymessage();
        isLogin();
        orderMun();
    }

    /**
     * Pairs with the register call in onCreateView, so refreshUserInfo events stop arriving once
     * the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because it changes views. Any posted MymessageStateBean logs
     * the page out locally: the user_table preferences are cleared and the login prompt returns.
     * Unlike the isLoginOut branch, it leaves the stored tokens unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshUserInfo(MymessageStateBean stateBean) {
        isLogin = false;
        SPUtils.getInstance("user_table").clear();

        rt_loginname.setVisibility(View.VISIBLE);
        loginname.setVisibility(View.GONE);
        setDefaultViews();
    }

    /**
     * Resets the avatar, the name text and the order badges. The caller decides which of the two
     * name views is visible.
     */
    private void setDefaultViews() {
        head.setImageResource(R.mipmap.head_icon);
        loginname.setText("点击登录");
        hideBadges();
    }

    /**
     * Hides all three icon and count pairs; used at view creation, on reset and on logout so stale
     * counts never stay on screen.
     */
    private void hideBadges() {
        iv1.setVisibility(View.GONE);
        tv_num1.setVisibility(View.GONE);
        iv2.setVisibility(View.GONE);
        tv_num2.setVisibility(View.GONE);
        iv3.setVisibility(View.GONE);
        tv_num3.setVisibility(View.GONE);
    }

    /**
     * Returns true as soon as any network reports CONNECTED. For example, with Wi-Fi disconnected
     * and mobile data connected, the loop returns true at the mobile entry. A missing connectivity
     * service gives false.
     */
    public boolean checkNetworkAvailable(Activity context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            // 获取NetworkInfo对象
            NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
            // A null or empty array means no networks at all, so control falls through to false.
            if (networkInfo != null && networkInfo.length > 0) {
                for (int i = 0; i < networkInfo.length; i++) {
                    // 判断当前网络状态是否为连接状态
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Wires the rows and header. Most follow one pattern: when logged in, open the row's screen;
     * otherwise show the login dialog, whose dismiss listener reruns the three refresh requests.
     */
    private void getJump() {
        rt_loginname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while logged out; after a successful isLogin response this view is
                // hidden anyway.
                if (!isLogin) {
                    LoginBottomDialog loginBottomDialog = new LoginBottomDialog(getActivity());
                    // Reruns the same three requests as onResume, so the page picks up a login
                    // made in the dialog whatever way the dialog was closed.
                    loginBottomDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            ismymessage();
                            isLogin();
                            orderMun();
                        }
                    });
                    loginBottomDialog.showAtLocation(background, Gravity.NO_GRAVITY, 0, 0);
                }
            }
        });
        rl_myaddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogin) {
                    Intent intent = new Intent(getActivity(), MyaddressActivity.class);
                    startActivity(intent);
                } else {
                    LoginBottomDialog loginBottomDialog = new LoginBottomDialog(getActivity());
                    loginBottomDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            ismymessage();
                            isLogin();
                            orderMun();
                        }
                    });
                    loginBottomDialog.showAtLocation(background, Gravity.NO_GRAVITY, 0, 0);
                }

            }
        });
        details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogin) {
                    Intent intent = new Intent(getActivity(), MyorderActivity.class);
                    startActivity(intent);
                } else {
                    LoginBottomDialog loginBottomDialog = new LoginBottomDialog(getActivity());
                    loginBottomDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            ismymessage();
                            isLogin();
                            orderMun();
                        }
                    });
                    loginBottomDialog.showAtLocation(background, Gravity.NO_GRAVITY, 0, 0);
                }

            }
        });
        rl_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogin) {
                    Intent intent = new Intent(getActivity(), EditdataActivity.class);
                    // These extras come from the latest myMessage response and are null if it has
                    // not arrived yet.
                    intent.putExtra("avatar", avatar);
                    intent.putExtra("name", name);
                    startActivity(intent);
                } else {
                    LoginBottomDialog loginBottomDialog = new LoginBottomDialog(getActivity());
                    loginBottomDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            ismymessage();
                            isLogin();
                            orderMun();
                        }
                    });
                    loginBottomDialog.showAtLocation(background, Gravity.NO_GRAVITY, 0, 0);
                }

            }
        });
        rl_mycollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogin) {
                    Intent intent = new Intent(getActivity(), MycollectActivity.class);
                    startActivity(intent);
                } else {
                    LoginBottomDialog loginBottomDialog = new LoginBottomDialog(getActivity());
                    loginBottomDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            ismymessage();
                            isLogin();
                            orderMun();
                        }
                    });
                    loginBottomDialog.showAtLocation(background, Gravity.NO_GRAVITY, 0, 0);
                }

            }
        });
        setup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogin) {
                    Intent intent = new Intent(getActivity(), MysetupActivity.class);
                    startActivity(intent);
                } else {
                    LoginBottomDialog loginBottomDialog = new LoginBottomDialog(getActivity());
                    loginBottomDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            ismymessage();
                            isLogin();
                            orderMun();
                        }
                    });
                    loginBottomDialog.showAtLocation(background, Gravity.NO_GRAVITY, 0, 0);
                }
            }
        });
        rl_browse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogin) {
                    Intent intent = new Intent(getActivity(), RecordActivity.class);
                    startActivity(intent);
                } else {
                    LoginBottomDialog loginBottomDialog = new LoginBottomDialog(getActivity());
                    loginBottomDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            ismymessage();
                            isLogin();
                            orderMun();
                        }
                    });
                    loginBottomDialog.showAtLocation(background, Gravity.NO_GRAVITY, 0, 0);
                }

            }
        });
        rl_aboutwe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogin) {
                    Intent intent = new Intent(getActivity(), AboutweActivity.class);
                    startActivity(intent);
                } else {
                    LoginBottomDialog loginBottomDialog = new LoginBottomDialog(getActivity());
                    loginBottomDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            ismymessage();
                            isLogin();
                            orderMun();
                        }
                    });
                    loginBottomDialog.showAtLocation(background, Gravity.NO_GRAVITY, 0, 0);
                }

            }
        });
        rl_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogin) {
                    // Customer service opens a confirmation dialog, and its callback starts an
                    // ACTION_VIEW intent for the link, letting the system choose an app to handle
                    // it.
                    CustomerDialog customerDialog = new CustomerDialog(getActivity());
                    customerDialog.setCallback(new CustomerDialog.ClickCallback() {
                        @Override
                        public void click() {
                            Uri uri = Uri.parse("https://work.weixin.qq.com/kfid/YOUR_KF_ID?enc_scene=YOUR_ENC_SCENE");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    });
                    customerDialog.show();
                } else {
                    LoginBottomDialog loginBottomDialog = new LoginBottomDialog(getActivity());
                    loginBottomDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            ismymessage();
                            isLogin();
                            orderMun();
                        }
                    });
                    loginBottomDialog.showAtLocation(background, Gravity.NO_GRAVITY, 0, 0);
                }

            }
        });
        rl_quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogin) {
                    QuitDialog quitDialog = new QuitDialog(getActivity());
                    quitDialog.setCallback(new QuitDialog.ClickCallback() {
                        @Override
                        public void click() {
                            // Clears local preferences, then sends the server logout with the
                            // token still held in ConfigValue.token. isLogin stays true until the
                            // isLoginOut response succeeds and resets the flag, the tokens and the
                            // name views.
                            SPUtils.getInstance("user_table").clear();
                            quit();
                            hideBadges();
                            quitDialog.dismiss();
                        }
                    });
                    quitDialog.show();
                } else {
                    // Logging out while not logged in only shows a short toast.
                    ToastUtils.showShort("未登录!");
                }

            }
        });
    }

    /**
     * Maps the tapped tile to an order type passed as the type extra: forpayment 1, sendgoods 2,
     * forgoods 3, beengoods 4, haverefund 5, and any other id 0. For example, tapping sendgoods
     * while logged in opens the order list with type 2.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(), MyorderActivity.class);
        int type;
        switch (v.getId()) {
            case R.id.forpayment:
                type = 1;
                break;
            case R.id.sendgoods:
                type = 2;
                break;
            case R.id.forgoods:
                type = 3;
                break;
            case R.id.beengoods:
                type = 4;
                break;
            case R.id.haverefund:
                type = 5;
                break;
            default:
                type = 0;
                break;
        }
        // The type extra is attached only on the logged-in path; when logged out, the login dialog
        // shows and the intent is not started.
        if (isLogin) {
            intent.putExtra("type", type);
            startActivity(intent);
        } else {
            LoginBottomDialog loginBottomDialog = new LoginBottomDialog(getActivity());
            loginBottomDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    ismymessage();
                    isLogin();
                    orderMun();
                }
            });
            loginBottomDialog.showAtLocation(background, Gravity.NO_GRAVITY, 0, 0);

        }
    }

    /**
     * The only request sent with no token parameter. A code-1 reply marks the user logged in and
     * swaps the login prompt for the name text.
     */
    private void isLogin() {
        HashMap<String, String> params = new HashMap<>();
        request.get("https://api.shop.example/index.php//user/mydata", params, "isLogin");
    }

    /**
     * Fetches the profile with the current token; the reply fills name, avatar and the header.
     */
    private void ismymessage() {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", ConfigValue.token);
        request.get("https://api.shop.example/index.php//user/myMessage", params, "myMessage");
    }

    /**
     * Server-side logout with the current token; its reply, tagged isLoginOut, completes the local
     * reset.
     */
    private void quit() {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", ConfigValue.token);
        request.get("https://api.shop.example/index.php//Login/tLogin", params, "isLoginOut");
    }

    /**
     * Fetches the per-status order counts that drive the three badges.
     */
    private void orderMun() {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", ConfigValue.token);
        request.get("https://api.shop.example/index.php//order/orderMun", params, "order_mun");
    }

    /**
     * Every reply is first parsed as a plain BaseJsonBean to read its code; only code 1 is
     * handled. Any other code leaves all state untouched, so a failed isLogin check keeps isLogin
     * at its previous value.
     */
    @Override
    public void onSuccess(String response, String tag) {
        Gson gson = new Gson();
        BaseJsonBean errorBean = GsonUtils.fromJson(response, BaseJsonBean.class);
        if (errorBean.getCode() == 1) {
            BaseJsonBean<?> bean;
            if ("isLogin".equals(tag)) {
                // Parsed only to check the reply's structure; no field of the login data is read,
                // because a successful reply alone proves the login.
                bean = GsonUtils.fromJson(response, new TypeToken<BaseJsonBean<LoginStateBean>>() {
                }.getType());

                isLogin = true;
                loginname.setVisibility(View.VISIBLE);
                rt_loginname.setVisibility(View.GONE);

            } else if ("myMessage".equals(tag)) {
                bean = GsonUtils.fromJson(response, new TypeToken<BaseJsonBean<MymessageStateBean>>() {
                }.getType());


                // A successful profile reply also counts as proof of login, so the flag can become
                // true even before the isLogin reply arrives.
                isLogin = true;
                name = ((MymessageStateBean) bean.getData()).getName();
                avatar = ((MymessageStateBean) bean.getData()).getUser_avatar();
                loginname.setText(name);

                // The reply may arrive after the fragment has been detached; binding Glide to a
                // detached fragment would fail, so the avatar load is skipped in that case.
                if (isAdded()) Glide.with(MyFragment.this)
                        .load(avatar)
                        .into(head);


            } else if ("isLoginOut".equals(tag)) {
                isLogin = false;
                SPUtils.getInstance("user_table").clear();
                // Clears the token in both places it is held in one chained assignment, so later
                // requests from this page carry an empty token.
                RequestUtilByOk.token = ConfigValue.token = "";

                rt_loginname.setVisibility(View.VISIBLE);
                loginname.setVisibility(View.GONE);
                // The name-view visibility is set above because setDefaultViews resets only the
                // avatar, the text and the badges.
                setDefaultViews();

            } else if ("order_mun".equals(tag)) {
                bean = GsonUtils.fromJson(response, new TypeToken<BaseJsonBean<OrderMunBean.Received>>() {
                }.getType());

                // Counts arrive as strings. Each badge shows its count unless the value is exactly
                // "0". For example, paid "3" and shipped "0" show badge 1 with 3 and hide badge 2.
                // A null count does not equal "0", so its badge is shown.
                num1 = ((OrderMunBean.Received) bean.getData()).getPaid();
                num2 = ((OrderMunBean.Received) bean.getData()).getShipped();
                num3 = ((OrderMunBean.Received) bean.getData()).getReceived();


                if (!"0".equals(num1)) {
                    iv1.setVisibility(View.VISIBLE);
                    tv_num1.setVisibility(View.VISIBLE);
                    tv_num1.setText(num1);
                } else {
                    iv1.setVisibility(View.GONE);
                    tv_num1.setVisibility(View.GONE);
                }
                if (!"0".equals(num2)) {
                    iv2.setVisibility(View.VISIBLE);
                    tv_num2.setVisibility(View.VISIBLE);
                    tv_num2.setText(num2);
                } else {
                    iv2.setVisibility(View.GONE);
                    tv_num2.setVisibility(View.GONE);
                }
                if (!"0".equals(num3)) {
                    iv3.setVisibility(View.VISIBLE);
                    tv_num3.setVisibility(View.VISIBLE);
                    tv_num3.setText(num3);
                } else {
                    iv3.setVisibility(View.GONE);
                    tv_num3.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Failed requests change no state; the views keep whatever the last successful reply set.
     */
    @Override
    public void onFailed() {

    }
}
