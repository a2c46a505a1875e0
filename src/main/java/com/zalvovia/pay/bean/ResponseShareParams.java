/*
 * Holds a share reply: title, body text, link and image as Strings beside the inherited response
 * fields. It has no map or key list of its own, and the values are stored and returned exactly as
 * set.
 */
package com.zalvovia.pay.bean;

//返回参数  "seq","funCode","retCode","shareTitle","shareMemo","shareLink","shareImg"
public class ResponseShareParams extends BaseResponseParams {
	private String shareTitle;//分享标题
    private String shareMemo;//分享内容
    private String shareLink;//分享链接
    private String shareImg;//分享图片
    
	public String getShareTitle() {
		return shareTitle;
	}
	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}
	public String getShareMemo() {
		return shareMemo;
	}
	public void setShareMemo(String shareMemo) {
		this.shareMemo = shareMemo;
	}
	public String getShareLink() {
		return shareLink;
	}
	public void setShareLink(String shareLink) {
		this.shareLink = shareLink;
	}
	public String getShareImg() {
		return shareImg;
	}
	public void setShareImg(String shareImg) {
		this.shareImg = shareImg;
	}
}
