/*
 * Dialogue row for a contact list, built when a name search gives several matches or an inexact
 * one. It carries the matched phones, a show flag and the callback template, in which
 * GenerateContactsTool fills {0} with a number and {1} with a name. Its text content is the empty
 * string.
 */
package com.alrobex.platform.data.dialogue;

import com.alrobex.platform.data.contacts.PhoneInfoEntity;

import java.util.List;

public class ContactsEntity extends BaseEntity {

    public ContactsEntity()
    {
        super("");
    }

    //联系人对象
    private List<PhoneInfoEntity> phones;

    //联系人点击回调表达式
    private String callbackExpression;

    //是否显示打电话内容
    private boolean isShow = true;

    public List<PhoneInfoEntity> getPhones() {
        return phones;
    }

    public void setPhones(List<PhoneInfoEntity> phones) {
        this.phones = phones;
    }

    public String getCallbackExpression() {
        return callbackExpression;
    }

    public void setCallbackExpression(String callbackExpression) {
        this.callbackExpression = callbackExpression;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }
}
