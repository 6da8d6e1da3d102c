/*
 * Connects the game's SDK requests to the WA SDK proxies. Login, payment, price lookup, account
 * management and link sharing each start a WA flow, and its callback either reports back to Lua
 * through AndroidHelper.callLua or only writes a log line. Permission and activity-result events
 * are forwarded to WA, destroy releases payment resources, and the other lifecycle hooks do
 * nothing. init sets up the WA core and payment modules on the UI thread. All methods use the
 * activity and context inherited from AbstractSdk, and string parameters are turned into arrays by
 * the inherited format method.
 */
package com.zensatra.dnd.sdk.impl;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.util.Base64;

import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.pay.WAPayProxy;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASkuDetails;
import com.wa.sdk.pay.model.WASkuResult;
import com.wa.sdk.social.WASocialProxy;
import com.wa.sdk.social.model.WAShareLinkContent;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.user.model.WALoginResult;
import com.zensatra.dnd.AndroidHelper;
import com.zensatra.dnd.sdk.AbstractSdk;
import com.zensatra.dnd.sdk.CurSdkHelper;
import com.zensatra.dnd.sync.Common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PorSdk extends AbstractSdk {

	public PorSdk() {

	}

	@Override
	public void activityOnDestory(String params) {
		// 回收资源
		WAPayProxy.onDestroy();
	}

	/**
	 * The pause, stop, resume, restart and start hooks are empty, so WA receives only destroy,
	 * permission and activity-result events from the activity.
	 */
	@Override
	public void activityOnPause(String params) {

	}

	@Override
	public void activityOnStop(String params) {

	}

	@Override
	public void activityOnResume(String params) {

	}

	@Override
	public void activityOnRestart(String params) {

	}

	// 用来适配 动态权限获取
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Unlike activityOnResult below, this forwarding call also passes the activity along with
		// the request code and results.
		WACommonProxy.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
	}

	@Override
	public void activityOnResult(int requestCode, int resultCode, Intent data) {
		WACommonProxy.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void activityOnStart(String params) {

	}

	@Override
	public void init() {
		log("PorSdk init start ");
		// The Runnable is only queued here, so "PorSdk init end" and showHashKey can run before WA
		// is initialized. Inside run, the core proxy is initialized before the payment proxy.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 初始化SDK
				WACoreProxy.initialize(activity);
				// 初始化支付
				WACallback<WAResult> initCallback = new WACallback<WAResult>() {
					@Override
					public void onSuccess(int code, String msg, WAResult waResult) {
						log("WAPayProxy.initialize onSuccess ");
					}

					@Override
					public void onCancel() {
						log("WAPayProxy.initialize onCancel");
					}

					@Override
					public void onError(int code, String msg, WAResult waResult, Throwable throwable) {
						// waResult may be null on error, so its code is read only when present and
						// logs as null otherwise.
						Integer c = null;
						if (waResult != null) {
							c = waResult.getCode();
						}
						log("WAPayProxy.initialize onError code = " + c + " i = " + code + " s = " + msg
								+ " throwable = " + throwable + " waResult = " + waResult);
					}
				};
				WAPayProxy.initialize(context, initCallback);
			}
		});

		log("PorSdk init end ");	
		
		showHashKey(context);
	}

	/**
	 * For each signing certificate of this package, logs the Base64 of its SHA-1 digest, the key
	 * hash format that login providers ask for. A missing package or digest algorithm logs a
	 * marker instead of throwing.
	 */
	public void showHashKey(Context context) {
		dlog("showHashKey");
	    try {
	        PackageInfo info = context.getPackageManager().getPackageInfo(
	                context.getPackageName(), 
	                PackageManager.GET_SIGNATURES);
	        for (Signature signature : info.signatures) {
	            MessageDigest md = MessageDigest.getInstance("SHA");
	            md.update(signature.toByteArray());
	            dlog("KeyHash:"+ Base64.encodeToString(md.digest(), Base64.DEFAULT));
	        }
	    } catch (PackageManager.NameNotFoundException e) {
	    	dlog("showHashKey ex1");
	    } catch (NoSuchAlgorithmException e) {
	    	dlog("showHashKey ex2");
	    }		
		
	    dlog("showHashKey end");
	}	
	
	@Override
	public void doLogin(String params) {
		log("doLogin params = " + params);
		
		// 登陆
		WACallback<WALoginResult> resultCallback = new WACallback<WALoginResult>() {
			@Override
			public void onSuccess(int code, String msg, WALoginResult waLoginResult) {
				log("PorSdk.onSuccess");
				String userId = waLoginResult.getUserId();
				String token = waLoginResult.getToken();
				dlog("userId = " + userId);
				// The user id and token go to Lua before the share-button and permission steps, so
				// Lua has the login result even if a later step fails.
				AndroidHelper.callLua("lOnLoginSuccess", userId, token);

				// 如果是 FACEBOOK 的话通知 Lua 开启分享按钮
				if ("FACEBOOK".equals(waLoginResult.getPlatform())) {
					// Lua enables sharing only when the login platform is exactly "FACEBOOK"; any
					// other platform, or a null one, sends 0.
					AndroidHelper.callLua("lOnEnableShareBtn", 1);
				} else {
					AndroidHelper.callLua("lOnEnableShareBtn", 0);
				}

				// 登陆成功要去掉 bottom虚拟按键功能
				AndroidHelper.delayHideBottomUIMenu(1000);

				// After a successful login, shows a Portuguese-language dialog asking for the
				// storage-write, storage-read and write-settings permissions.
				AndroidHelper.showPermissionRequestDialog(
						"Solicitar permiss\u00e3o:",
						"Quando h\u00e1 recompensas dispon\u00edveis no jogo, voc\u00ea receber\u00e1 uma mensagem de alerta. Precisamos que voc\u00ea permita algumas permiss\u00f5es, voc\u00ea pode alterar essas permiss\u00f5es nas configura\u00e7\u00f5es do aplicativo.",
						"confirmar",
						"N\u00e3o pergunte mais",
						activity, Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_SETTINGS);
			}

			@Override
			public void onCancel() {
				dlog("PorSdk.doLogin.onCancel");
			}

			@Override
			public void onError(int code, String msg, WALoginResult waLoginResult, Throwable throwable) {
				Integer c = null;
				if (waLoginResult != null) {
					c = waLoginResult.getCode();
				}
				log("PorSdk.doLogin.onError code = " + c + " i = " + code + " s = " + msg);
			}
		};

		// loginUI returns before the user finishes, so the lOnEnableUserCenter call below runs
		// right away, ahead of any login callback.
		WAUserProxy.loginUI(activity, true, resultCallback);

		// 关闭个人中心按钮
		AndroidHelper.callLua("lOnEnableUserCenter", Common.USER_CENTER_TYPE_NORMAL);
		log("doLogin end");
	}

	@Override
	public void showUserCenter(String params) {
		log("showUserCenter");

		WAAccountCallback waAccountCallback = new WAAccountCallback() {
			@Override
			public void onLoginAccountChanged(WALoginResult loginResult) {
				// A change to either the logged-in or the bound account sends Lua back to its
				// first scene.
				AndroidHelper.callLua("lOnGotoFirstScene");
			}

			@Override
			public void onBoundAccountChanged(boolean changed, WABindResult result) {
				AndroidHelper.callLua("lOnGotoFirstScene");
			}
		};
		WAUserProxy.openAccountManager(activity, waAccountCallback);	
		log("showUserCenter end");		
	}

	@Override
	public void doLogout(String params) {
		dlog("doLogout  params = " + params);

		// Logs out and then clears the cached login.
		WAUserProxy.logout();
		WAUserProxy.clearLoginCache();
	}

	@Override
	public void doPayment(String params) throws JSONException {
		log("doPayment :");
		dlog("params = " + params);

		// Reads fields 0, 1, 2, 3, 6 and 8, plus 9 and 10 when present. Fields 2 and 6 are parsed
		// outside the try block, so a non-numeric value there throws out of doPayment before any
		// purchase starts.
		String[] result = format(params);

		String packname = result[0];
		String productId = result[1];
		int playerId = Integer.parseInt(result[2]);
		String desc = result[3];

		int servId = Integer.parseInt(result[6]);

		String currency = "CNY"; // 默認人民幣

		int rmb = 0;
		float fmoney = 0.0F;
		// If field 8 is not a number, the exception skips the currency and rmb reads, leaving 0.0,
		// "CNY" and 0. If field 8 is "6.99" and the array has 10 entries, fmoney is 6.99, currency
		// is field 9, and rmb stays 0.
		try {
			String moneyString = result[8];
			fmoney = Float.parseFloat(moneyString);
			if (result.length > 9) {
				currency = result[9];
			}
			if (result.length > 10) {
				rmb = Integer.parseInt(result[10]);
			}

		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		// fmoney, currency and rmb are reassigned above, so the anonymous callback can capture
		// only these final copies. productId and exInfo are never reassigned and are used
		// directly.
		final float fmoney2 = fmoney;
		final String currency2 = currency;
		final int rmb2 = rmb;

		// The player and server ids travel to WA as a JSON extra-info string alongside the product
		// id.
		JSONObject exInfo = new JSONObject();
		exInfo.put("playerId", playerId);
		exInfo.put("serverId", servId);

		WACallback<WAPurchaseResult> purchaseCallback = new WACallback<WAPurchaseResult>() {
			@Override
			public void onSuccess(int code, String msg, WAPurchaseResult waPurchaseResult) {
				log("doPayment onSuccess");
				dlog("getWAProductId: " + waPurchaseResult.getWAProductId() + " getSku: " + waPurchaseResult.getSku()
						+ " getOrderId: " + waPurchaseResult.getOrderId());

				// Only a successful purchase is passed on for tracking, with the parsed price,
				// currency and rmb values and the platform fixed as "Android".
				CurSdkHelper.trackPurchase(waPurchaseResult.getOrderId(), waPurchaseResult.getWAProductId(), fmoney2,
						currency2, rmb2, "Android");
			}

			@Override
			public void onCancel() {
				log("doPayment onCancel");
			}

			@Override
			public void onError(int code, String msg, WAPurchaseResult waPurchaseResult, Throwable throwable) {
				Integer c = null;
				if (waPurchaseResult != null) {
					c = waPurchaseResult.getCode();
				}
				log("doPayment onError code:" + c + " i:" + code + " s:" + msg + " throwable:" + throwable);
				log("params   productId: " + productId + " exInfoJson: " + exInfo.toString());
			}

		};

		dlog(" exInfoJson : " + exInfo.toString());

		// 继续支付
		WAPayProxy.payUI(activity, productId, exInfo.toString(), purchaseCallback);
		log("doPayment end");
	}

	@Override
	public void findPrice(final String params) {
		log("findPrice isPayServiceAvailable: " + WAPayProxy.isPayServiceAvailable(context));		
		WACallback<WASkuResult> waSkuCallback = new WACallback<WASkuResult>() {
			@Override
			public void onSuccess(int code, String s, WASkuResult waSkuResult) {
				// Builds a pipe-joined list of sku and virtual-currency pairs. For example, skus a
				// with 60 and b with 300 give "a|60|b|300". A null or empty list sends an empty
				// string to Lua.
				List<WASkuDetails> skuList = waSkuResult.getSkuList();
				log("WAPayProxy.initialize onSuccess " + (skuList == null ? null : skuList.size()));
				StringBuffer sb = new StringBuffer();
				if (skuList != null) {
					boolean first = true;
					for (WASkuDetails skuDetails : skuList) {
						// The separator goes before every pair except the first, so the string
						// never starts or ends with "|".
						if (!first) {
							sb.append("|");
						}
						dlog("getSku = " + skuDetails.getSku());
						dlog("getTitle = " + skuDetails.getTitle());
						dlog("getDescription = " + skuDetails.getDescription());
						dlog("getVirtualCurrency = " + skuDetails.getVirtualCurrency());
						sb.append(skuDetails.getSku());
						sb.append("|");
						sb.append(skuDetails.getVirtualCurrency());
						first = false;
					}
				}
				// 格式: sku|virtualCurrency|sku|virtualCurrency...
				AndroidHelper.callLua("lOnFindPriceSuccess", sb.toString());
			}

			@Override
			public void onCancel() {
				log("WAPayProxy.initialize onCancel");
			}

			@Override
			public void onError(int code, String s, WASkuResult waSkuResult, Throwable throwable) {
				Integer c = null;
				if (waSkuResult != null) {
					c = waSkuResult.getCode();
				}
				log("WAPayProxy.initialize onError code = " + c + " i = " + code + " s = " + s + " throwable = "
						+ throwable);
			}
		};

		// Errors and cancels only write a log line, so in those cases Lua never receives
		// lOnFindPriceSuccess.
		WAPayProxy.queryInventory(waSkuCallback);
	}

	// 分享链接
	@Override
	public void shareLink(String params) {
		log("shareLink ");
		dlog("params = " + params);
		String[] arr = format(params);
		// Only the link itself is required. With two entries only the title is set, and the
		// missing optional fields are left off the builder.
		if (arr == null || arr.length < 1)
			return;

		String shareLink = arr[0];
		String contentTitle = null;
		String contentDescription = null;
		String contentSubTitle = null;
		if (arr.length > 1) {
			contentTitle = arr[1];
		}
		if (arr.length > 2) {
			contentDescription = arr[2];
		}
		if (arr.length > 3) {
			contentSubTitle = arr[3];
		}

		WAShareLinkContent.Builder builder = new WAShareLinkContent.Builder();
		builder.setContentUri(Uri.parse(shareLink));
		if (contentTitle != null) {
			builder.setContentTitle(contentTitle);
		}
		if (contentDescription != null) {
			builder.setContentDescription(contentDescription);
		}
		if (contentSubTitle != null) {
			builder.setContentDescription(contentSubTitle);
		}
		WAShareLinkContent waShareLinkContent = builder.build();

		// The content is always shared through the "FACEBOOK" channel, with no result callback, so
		// Lua is never told whether the share succeeded.
		WASocialProxy.share(activity,
				"FACEBOOK",
				waShareLinkContent, false, null, null);
		log("shareLink  end");
	}

	/**
	 * The remaining overrides are empty, so these game requests have no effect in this
	 * implementation.
	 */
	@Override
	public void bindAccount(String params) {

	}

	@Override
	public void downloadFail(String params) {

	}

	@Override
	public void downloadSuccess(String params) {

	}

	@Override
	public void exitGame(String params) {

	}

	@Override
	public void giftCode(String params) {

	}

	@Override
	public void hideWidget(String params) {

	}

	@Override
	public void inviteFriends(String params) {

	}

	@Override
	public void onSdkBtnClick(String params) {

	}

	@Override
	public void palyerUpgrade(String params) {

	}

	@Override
	public void payOk(String params) {

	}

	@Override
	public void selectServer(String params) {

	}

	@Override
	public void share(String params) {

	}

	@Override
	public void sharePic(String params) {

	}

	@Override
	public void showWidget(String params) {

	}

	/**
	 * Event tracking is also ignored here. Purchases are tracked only through CurSdkHelper in
	 * doPayment.
	 */
	@Override
	public void trackEvent(String params) {

	}

}
