/* Stand-in for Umeng social's QQShareContent: a share to QQ. */
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
