package com.ixbenex.xiaadbtool.Bean;

/**
 * The JSON reply of the list endpoints: a success flag, a message, and one page of data.
 */
public class HttResBean {
    private boolean success;
    private String msg;
    /**
     * One page of list data, sent with the success flag and the message.
     */
    private PageResult data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public PageResult getData() {
        return data;
    }

    public void setData(PageResult data) {
        this.data = data;
    }
}
