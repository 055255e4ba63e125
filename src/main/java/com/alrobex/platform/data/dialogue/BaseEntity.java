/*
 * Holds the state every dialogue row shares: text, speaker type, button strings, a button style, a
 * displayed flag, a last-user-text flag and an optional id. DetailAdapter reads these to choose a
 * layout and animation and writes the displayed and last flags as rows are inserted and drawn.
 */
package com.alrobex.platform.data.dialogue;

import java.util.ArrayList;

/*
 * Description: 对话内容的基础结构
 */
public class BaseEntity
{

    //用户输入语句
    public final static int USERSPEAKCONTENT = 0;

    //机器人回答语句
    public final static int ROBOTCONTENT = 1;

    //对话内容
    protected String mTextContent; 

    //是否已经显示到界面
    private boolean isDisplay = false;

    //内容语句,0:用户输入语句,1:机器人回答语句
    protected int nType;

    //按钮列表对象
    protected ArrayList<String> mButtonsView;

    //是否是当前列表中最后一条文本内容
    private boolean mLastFlag;

    /**
     * 按钮展示样式，默认为0
     */
    private String mButtonShowType;
    
    /**
     * Null unless set; deletePluginByID finds rows to remove by comparing this id.
     */
    protected String mEntityID;

    public BaseEntity(String strContent)
    {
        mTextContent = strContent;
        mLastFlag = false;
        // "0" is the same default button style that AnswerConvertEntity uses when a reply gives
        // none.
        mButtonShowType = "0";
    }

    public String getButtonShowType()
    {
        return mButtonShowType;
    }

    public void setButtonShowType(String nButtonShowType)
    {
        this.mButtonShowType = nButtonShowType;
    }

    public String getEntityID()
    {
        return mEntityID;
    }

    public void setEntityID(String mEntityID)
    {
        this.mEntityID = mEntityID;
    }

    public void setContent(String strContent)
    {
        mTextContent = strContent;
    }

    public String getContent()
    {
        return mTextContent;
    }

    public boolean isDisplay()
    {
        return isDisplay;
    }

    public void setDisplay(boolean isDisplay)
    {
        this.isDisplay = isDisplay;
    }

    public int getEntityType()
    {
        return nType;
    }

    public void setEntityType(int entityType)
    {
        nType = entityType;
    }

    public ArrayList<String> getButtons()
    {
        return mButtonsView;
    }

    public void setButtons(ArrayList<String> buttons)
    {
        mButtonsView = buttons;
    }

    public boolean isLastTextItem()
    {
        return mLastFlag;
    }

    public void setLastFlag(boolean lastFlag)
    {
        mLastFlag = lastFlag;
    }
}
