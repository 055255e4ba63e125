/*
 * Dialogue row for a plugin result: a command that DetailAdapter maps to a view class, its string
 * args, an optional bitmap and a count of items per row.
 */
package com.alrobex.platform.data.dialogue;

import android.graphics.Bitmap;

import java.util.List;

public class DetailEntity extends BaseEntity {

    // 插件命令
    private String pluginCmd;

    // 插件参数
    private List<String> pluginArgs;
    
    //插件返回图片
    private Bitmap bitmap = null;
    
    //同一行显示插件个数
    private int showNum = 5;
    /**
     * Sets the type directly. The no-argument constructor leaves it at 0, the user type, until
     * setEntityType is called.
     */
    public DetailEntity(String text, int entityType)
    {
        super(text);
        nType = entityType;
    }

    public DetailEntity()
    {
        super("");
    }

    public String getPluginCmd() {
        return pluginCmd;
    }

    public void setPluginCmd(String pluginCmd) {
        this.pluginCmd = pluginCmd;
    }

    public List<String> getPluginArgs() {
        return pluginArgs;
    }

    public void setPluginArgs(List<String> pluginArgs) {
        this.pluginArgs = pluginArgs;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getShowNum() {
        return showNum;
    }

    /**
     * Takes no argument and always switches the count from its default of 5 to 10.
     */
    public void setShowNum() {
        this.showNum = 10;
    }
}
