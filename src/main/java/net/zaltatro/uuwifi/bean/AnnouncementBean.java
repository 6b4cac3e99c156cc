package net.zaltatro.uuwifi.bean;

import java.util.List;

/**
 * 公告列表，最新的在前
 */
public class AnnouncementBean {
    public int code;
    public List<MsgBean> msgList;

    public List<MsgBean> getMsgList() {
        return msgList;
    }

    public static class MsgBean extends JsonBean {
        public static final Creator<MsgBean> CREATOR = creator(MsgBean.class);
        public int msgId;
        public String content;

        public int getMsgId() {
            return msgId;
        }

        public String getContent() {
            return content;
        }
    }
}
