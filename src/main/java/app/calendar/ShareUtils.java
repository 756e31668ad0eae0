/*
 * Builds WeChat webpage shares, each a link with a title, a description and an optional PNG
 * thumbnail, and sends them through the app's shared WeChat API object. Every method except
 * shareApp does this work on a new thread. The thumbnail is fetched over the network or decoded
 * from a bundled drawable, scaled to a 100 or 120 pixel square, and both bitmaps are recycled. The
 * flag picks the target: 0 sends to a chat session, any other value to the timeline. Errors inside
 * the threads are only printed, so callers are never told whether a share went out.
 */
package app.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.common.ApiUrls;
import app.common.Logger;
import com.cysavik.R;
import com.cysavik.base.activity.CysavikApplication;
import com.cysavik.model.AppStatus;
import com.cysavik.model.User;
import com.zalnera.base.util.StringUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.InputStream;
import java.net.URL;

public abstract class ShareUtils {
    /**
     * Tags the request with its type followed by the current time in milliseconds; a null type
     * gives the digits alone.
     */
    private static String makeTransactionId(String type) {
        if (type == null) {
            return String.valueOf(System.currentTimeMillis());
        } else {
            return type + System.currentTimeMillis();
        }
    }

    /**
     * Shares a picture with a 120 pixel thumbnail fetched from imgUrl; here the image is required,
     * unlike in shareTopic.
     */
    public static void shareGoodPicture(final int flag, final String imgUrl,
                                        final String id) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    WXWebpageObject webpage = new WXWebpageObject();
                    // The link comes from ApiUrls for the given id; the image only supplies the
                    // thumbnail.
                    webpage.webpageUrl = ApiUrls.buildLookbookUrl(id);

                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = "分享好图,来自#美衣集#";
                    msg.description = "www.shop.example";
                    InputStream is = new URL(imgUrl).openStream();
                    // An image that cannot be decoded gives null, the scaling below then throws,
                    // and nothing is sent.
                    Bitmap original = BitmapFactory.decodeStream(is);
                    is.close();
                    // Scaling must come before recycling the original, because the thumbnail is
                    // drawn from it.
                    Bitmap thumb_bmp = Bitmap.createScaledBitmap(original, 120,
                            120, true);
                    original.recycle();
                    msg.thumbData = ImageUtils.bitmapToPngBytes(thumb_bmp, true);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = makeTransactionId("webpage");
                    req.message = msg;
                    req.scene = (flag == 0) ? SendMessageToWX.Req.WXSceneSession
                            : SendMessageToWX.Req.WXSceneTimeline;

                    // The boolean result of sendReq is not used here.
                    CysavikApplication.wxApi.sendReq(req);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Works like shareGoodPicture but with a 100 pixel thumbnail and a note title; imgCount and
     * context are plain strings.
     */
    public static void shareNote(final int flag, final String imgUrl,
                                 final String noteId,final String imgCount,final String context) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = ApiUrls.buildLookbookUrl(noteId);

                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = "#美衣集#笔记";
                    // The image count goes in brackets ahead of the note text, e.g. imgCount "3"
                    // puts a bracketed 3 before the text.
                    msg.description = "["+imgCount+"图]"+context;
                    InputStream is = new URL(imgUrl).openStream();
                    Bitmap original = BitmapFactory.decodeStream(is);
                    is.close();
                    Bitmap thumb_bmp = Bitmap.createScaledBitmap(original, 100,
                            100, true);
                    original.recycle();
                    msg.thumbData = ImageUtils.bitmapToPngBytes(thumb_bmp, true);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = makeTransactionId("webpage");
                    req.message = msg;
                    req.scene = (flag == 0) ? SendMessageToWX.Req.WXSceneSession
                            : SendMessageToWX.Req.WXSceneTimeline;
                    CysavikApplication.wxApi.sendReq(req);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Shares the coupon invite link; the thumbnail comes from a bundled drawable.
     */
    public static void shareCouponInvite(final Context context, final int flag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    WXWebpageObject webpage = new WXWebpageObject();
                    WXMediaMessage msg = new WXMediaMessage(webpage);

                    // The link carries the signed-in user's id, read on the worker thread when the
                    // share runs.
                    webpage.webpageUrl = ApiUrls.buildPromoCodeUrl(User
                            .getCurrentUser().getUserId());
                    // The title embeds the coupon value from the current AppStatus.
                    msg.title = "我在美衣集给你发福利啦，马上领" + AppStatus.getAppStatus().getCoupon_value()+"元代金券";
                    msg.description = "最优质的时尚周边商品，等你来选购";
                    
                    // Because the thumbnail is a bundled drawable, this share needs no image
                    // download.
                    Bitmap original = BitmapFactory.decodeResource(
                            context.getResources(), R.drawable.weixin_share_logo);
                    Bitmap thumb_bmp = Bitmap.createScaledBitmap(original, 100,
                            100, true);
                    original.recycle();
                    msg.thumbData = ImageUtils.bitmapToPngBytes(thumb_bmp, true);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = makeTransactionId("webpage");
                    req.message = msg;
                    req.scene = (flag == 0) ? SendMessageToWX.Req.WXSceneSession
                            : SendMessageToWX.Req.WXSceneTimeline;

                    CysavikApplication.wxApi.sendReq(req);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Topic share with an optional 120 pixel thumbnail.
     */
    public static void shareTopic(final String imageURL,
            final int flag, final String topicId, final String titleStr) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = ApiUrls.buildTopicUrl(topicId);
                   
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = "推荐美衣集精彩专题:" + titleStr;
                    msg.description = "www.shop.example";
                    // Without an image URL the share goes out with no thumbnail instead of
                    // failing.
                    if(!StringUtils.isEmpty(imageURL)) {
                    	 InputStream is = new URL(imageURL).openStream();
                         Bitmap original = BitmapFactory.decodeStream(is);
                         is.close();
                         Bitmap thumb_bmp = Bitmap.createScaledBitmap(original, 120,
                                 120, true);
                         original.recycle();
                         msg.thumbData = ImageUtils.bitmapToPngBytes(thumb_bmp, true);
                    }

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = makeTransactionId("webpage");
                    req.message = msg;
                    req.scene = (flag == 0) ? SendMessageToWX.Req.WXSceneSession
                            : SendMessageToWX.Req.WXSceneTimeline;
                    CysavikApplication.wxApi.sendReq(req);
                    Logger.logDebug("", "");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }).start();
    }

    public static void shareTrend(String imgUrl, String url, String titleStr,
            int flag) {
        // Type 1 selects the trend-detail link and the trend title in shareByType.
        shareByType(imgUrl, url, titleStr, flag, 1);
    }

    /**
     * Shares one of several page kinds chosen by type, with url passed to the matching ApiUrls
     * builder and an optional 100 pixel thumbnail.
     */
    public static void shareByType(final String imgUrl,
            final String url, final String titleStr, final int flag,
            final int type) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    WXWebpageObject webpage = new WXWebpageObject();
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    // This is set before the branch, so every type except 6 keeps this
                    // description.
                    msg.description = "www.shop.example";
                    // Each type from 1 to 7 picks its own link builder and title format; types 3
                    // and 7 use titleStr unchanged.
                    if (type == 1) {
                    	webpage.webpageUrl = ApiUrls.buildTrendDetailUrl(url);
                        msg.title = "推荐美衣集趋势:" + titleStr;
                    } else if (type == 5) {
                    	webpage.webpageUrl = ApiUrls.buildCategoryUrl(url);
                        msg.title = "来美衣集关注\"" + titleStr + "\"的全球设计佳品";
                    } else if (type == 4) {
                    	webpage.webpageUrl = ApiUrls.buildBrandUrl(url);
                        msg.title = "来美衣集关注\"" + titleStr + "\"的时装作品全集";
                    }  else if (type == 3) {
                    	// The hunter link gets the extra argument "theme" here; type 7 uses the
                    	// guide builder instead.
                    	webpage.webpageUrl = ApiUrls.buildHunterUrl(url,"theme");
                        msg.title = titleStr;
                    } else if (type == 2) {
                    	webpage.webpageUrl = ApiUrls.buildGoodsUrl(url);
                        msg.title = "推荐美衣集商品:" + titleStr;
                    } else if (type == 6) {
                        webpage.webpageUrl = ApiUrls.buildRecsUrl(url);
                        // title and description come as two lines of titleStr
                        String[] listStr = titleStr.split("\n");
                        // E.g. "Summer picks\nTen looks" gives the title "Summer picks" and the
                        // description "Ten looks". Text without a newline throws on the next line,
                        // the catch prints it, and nothing is sent.
                        msg.title = listStr[0];
                        msg.description = listStr[1];
                    } else if (type == 7) {
                    	webpage.webpageUrl = ApiUrls.buildHunterGuideUrl(url);
                        msg.title = titleStr;
                    }
                    if (!StringUtils.isEmpty(imgUrl)) {
                        InputStream is = new URL(imgUrl).openStream();
                        Bitmap original = BitmapFactory.decodeStream(is);
                        is.close();
                        Bitmap thumb_bmp = Bitmap.createScaledBitmap(original,
                                100, 100, true);
                        original.recycle();
                        msg.thumbData = ImageUtils.bitmapToPngBytes(thumb_bmp,
                                true);
                    }

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = makeTransactionId("webpage");
                    req.message = msg;
                    req.scene = (flag == 0) ? SendMessageToWX.Req.WXSceneSession
                            : SendMessageToWX.Req.WXSceneTimeline;
                    CysavikApplication.wxApi.sendReq(req);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }).start();
    }

	/**
	 * Shares a trend guide; whether an image URL is given decides both the link kind and the
	 * thumbnail.
	 */
	public static void shareToTrend(final String imgURL, final String url,
			final String title, final String description, final int flag) {
		new Thread(new Runnable() {
			public void run() {
				try {
					WXWebpageObject webpage = new WXWebpageObject();
					// A non-empty image URL picks the cookbook link plus a 120 pixel thumbnail; an
					// empty one picks the style link with no thumbnail.
					if (!StringUtils.isEmpty(imgURL)) {
						webpage.webpageUrl = ApiUrls.buildTrendCookbookUrl(url);
					} else {
						webpage.webpageUrl = ApiUrls.buildTrendStyleUrl(url);
					}
					WXMediaMessage msg = new WXMediaMessage(webpage);
					// Title and description get the same text: the fixed prefix, then title and
					// description joined by a space.
					msg.title = "推荐美衣集趋势指南:" + title + " " + description;
					msg.description = "推荐美衣集趋势指南:" + title + " " + description;
					if (!StringUtils.isEmpty(imgURL)) {
						InputStream is = new URL(imgURL).openStream();
						Bitmap original = BitmapFactory.decodeStream(is);
						is.close();
						Bitmap thumb_bmp = Bitmap.createScaledBitmap(original,
								120, 120, true);
						original.recycle();
						msg.thumbData = ImageUtils
								.bitmapToPngBytes(thumb_bmp, true);
					}

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = makeTransactionId("webpage");
					req.message = msg;
					req.scene = (flag == 0) ? SendMessageToWX.Req.WXSceneSession
							: SendMessageToWX.Req.WXSceneTimeline;
					CysavikApplication.wxApi.sendReq(req);
					Logger.logDebug("", "");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Unlike the other methods this runs on the caller's thread with no catch, so exceptions reach
	 * the caller, and it returns the result of sendReq.
	 */
	public static boolean shareApp(int flag,Context context) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "https://www.shop.example/";

		WXMediaMessage msg = new WXMediaMessage(webpage);
		// Flag 1, the timeline, gets the long title and any other flag the short one, while the
		// description is the same for both.
		if (flag == 1) {
			msg.title = "强力推荐！小伙伴们，我正在感受全球时装设计精品的熏陶，一起来吧";
		} else {
			msg.title = "强力推荐！";
		}
		msg.description = "小伙伴们，我正在感受全球时装设计精品的熏陶，一起来吧";
		Bitmap original = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.weixin_share_logo);
		Bitmap thumb_bmp = Bitmap.createScaledBitmap(original, 100, 100, true);
		original.recycle();
		msg.thumbData = ImageUtils.bitmapToPngBytes(thumb_bmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = makeTransactionId("webpage");
		req.message = msg;
		req.scene = (flag == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline);
		return CysavikApplication.wxApi.sendReq(req);
	}
    
	/**
	 * Works like shareCouponInvite, but uses the plain invite link and texts from string
	 * resources.
	 */
	public static void shareAppInvite(final Context context, final int flag) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					WXWebpageObject webpage = new WXWebpageObject();
					WXMediaMessage msg = new WXMediaMessage(webpage);

					// The link carries the current user's id; the title and description come from
					// string resources, so they follow the app's locale.
					webpage.webpageUrl = ApiUrls.buildInviteUrl(User
							.getCurrentUser().getUserId());
					msg.title = context.getString(R.string.share_invite_T);
					msg.description = context
							.getString(R.string.share_invite_D);

					Bitmap original = BitmapFactory.decodeResource(
							context.getResources(),
							R.drawable.weixin_share_logo);
					Bitmap thumb_bmp = Bitmap.createScaledBitmap(original, 100,
							100, true);
					original.recycle();
					msg.thumbData = ImageUtils.bitmapToPngBytes(thumb_bmp, true);

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = makeTransactionId("webpage");
					req.message = msg;
					req.scene = (flag == 0) ? SendMessageToWX.Req.WXSceneSession
							: SendMessageToWX.Req.WXSceneTimeline;

					CysavikApplication.wxApi.sendReq(req);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}).start();
	}
}
