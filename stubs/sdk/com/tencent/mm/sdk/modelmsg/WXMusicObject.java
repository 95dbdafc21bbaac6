/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk): a song to share (its page and its audio).
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMusicObject implements WXMediaMessage.IMediaObject {
    public String musicUrl;
    public String musicDataUrl;
}
