/*
 * Searches phone contacts for a contacts plugin and reports the result through three public fields
 * that AnswerConvertEntity reads after Generate. mOnlyOne holds a follow-up question when there is
 * no match or exactly one accurate match. Otherwise mContactsItem and mTextItem hold a contact
 * list and a count line. A new instance starts with mOnlyOne empty and both items null, so each
 * lookup uses a fresh tool.
 */
package com.alrobex.platform.data.dialogue;

import android.content.Context;

import com.alrobex.platform.AlrobexHelper;
import com.alrobex.platform.data.contacts.ContactsSearch;
import com.alrobex.platform.data.contacts.PhoneInfoEntity;
import com.alrobex.platform.data.contacts.PhoneNumSearchResults;

import java.util.List;

/*
 * Description: 联系人列表生成工具
 */
public class GenerateContactsTool {

    public String mOnlyOne;
    public TextEntity mTextItem;
    public ContactsEntity mContactsItem;

    public GenerateContactsTool() {
        mOnlyOne = "";
        mTextItem = null;
        mContactsItem = null;
    }

    /**
     * 生成联系人列表，出错时返回false
     * 
     * @param argsList
     *            数据参数
     */
    public boolean Generate(List<String> argsList, Context context) {
        boolean result  = true;
        // A missing or blank first arg skips the search and returns true with every field at its
        // default.
        if (argsList != null && argsList.size() > 0 && argsList.get(0).trim().length() > 0) {
            //取得数据模板
            String callbackExpression = argsList.get(1);

            //参数不少于4个时第4个为号码过滤条件
            String numberFilter = "";
            if (argsList.size() >= 4) {
                // Without a fourth arg, the filter stays the empty string.
                numberFilter = argsList.get(3);
            }
            ContactsSearch searchTool = AlrobexHelper.getHelperInstance().getContactsSearch();
            PhoneNumSearchResults phoneResult = searchTool.searchPhone(argsList.get(0),numberFilter);

            try {
                if (phoneResult == null  || phoneResult.getPhones().size() == 0) {
                    // With no match, both placeholders are removed: "call {1} at {0}" becomes
                    // "call  at ".
                    mOnlyOne = callbackExpression.replace("{0}", "").replace("{1}", "");
                }else{

                    //根据数据源数量做出不同判定
                    if (phoneResult.getPhones().size()==1 && phoneResult.isAccurate()) {
                        //需要回调处理的，直接进行联系人回调执行
                        PhoneInfoEntity phoneInfo = phoneResult.getPhones().get(0);
                        // For example, name Lee and number 123 with "call {1} {0}" give "call Lee
                        // 123".
                        mOnlyOne = callbackExpression.replace("{0}", phoneInfo.getPhoneNum()).replace("{1}", phoneInfo.getName());
                    }else{
                        //生成联系人列表
                        mContactsItem = new ContactsEntity();
                        mContactsItem.setPhones(phoneResult.getPhones());
                        mContactsItem.setCallbackExpression(callbackExpression);
                        // For example, "{0} contacts found" with 3 phones gives "3 contacts
                        // found".
                        String countText = argsList.get(2).replace("{0}", String.valueOf(phoneResult.getPhones().size()));
                        mTextItem = new TextEntity(countText);
                        mTextItem.setEntityType(BaseEntity.ROBOTCONTENT);
                    }
                }
            } catch (Exception e) {
                // An exception here, such as a missing third arg, shows its message as a toast and
                // returns false, so AnswerConvertEntity adds nothing from this search.
                result = false;
                AlrobexHelper.getHelperInstance().showToastText(e.getMessage());
            }
        }
        return result;
    }
}
