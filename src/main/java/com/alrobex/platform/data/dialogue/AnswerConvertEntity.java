/*
 * Converts one server reply into the list of dialogue entities that the chat list shows. Reply
 * buttons are first flattened into strings. A text entity is added next if the reply has text, and
 * then the plugin node, if any, is handled by its command. For contacts and apps, the result is
 * either entities or a follow-up question resent through AlrobexHelper. Music only sends a handler
 * message, and any other command becomes a generic DetailEntity, so text always comes before
 * plugin entities in the result.
 */
package com.alrobex.platform.data.dialogue;

import android.content.Context;
import android.os.Message;

import com.ralvidex.addrbk.repo.SearchResult;
import com.alrobex.platform.SystemManagerStatic;
import com.alrobex.platform.AlrobexHelper;
import com.alrobex.platform.data.voice.ButtonNode;
import com.alrobex.platform.data.voice.PluginNode;
import com.alrobex.platform.data.voice.WordAnswer;

import java.util.ArrayList;
import java.util.List;

/*
 * Description:线上每句回复执行处理类
 */
public class AnswerConvertEntity {

    /**
     * 解析回复语转为界面元素
     * 
     * @param ansData
     *            回复语
     * @param actContext
     *            主界面框架
     */
    public static List<BaseEntity> convertToEntity(WordAnswer ansData,
            Context actContext) {
        PluginNode pNode = ansData.getPlugin();
        // Stays null when the reply carries no buttons, so entities built below get a null button
        // list rather than an empty one.
        ArrayList<String> sayButtons = null;

        // 按钮展示样式，默认为0
        String nButtonShowType = "0";

        if (ansData.getButtons() != null && ansData.getButtons().getButtons() != null) {

            if (ansData.getButtons().getButtons().size() > 0) {
                if (ansData.getButtons().getButtonType() != null) {
                    nButtonShowType = ansData.getButtons().getButtonType();
                }
                sayButtons = new ArrayList<String>();
                for (int i = 0; i < ansData.getButtons().getButtons().size(); i++) {
                    ButtonNode btn = ansData.getButtons().getButtons().get(i);
                    // Each button becomes one string of five fields joined by "|#|": action,
                    // caption, params, text and the TTS flag. For example, action a, caption b,
                    // params p, text t and tts false give "a|#|b|#|p|#|t|#|false", and a null
                    // field appears as the text "null".
                    sayButtons.add(btn.getAction()
                            + "|#|" + btn.getCaption()
                            + "|#|" + btn.getParams()
                            + "|#|" + btn.getText()
                            + "|#|" + btn.isTts());
                }
            }
        }

        // Clearing the content here means a wiki reply produces no text entity below, so only its
        // plugin view carries the answer.
        if (ansData != null && ansData.getPlugin() != null
                && ansData.getPlugin().getCmd() != null
                && "wiki".equals(ansData.getPlugin().getCmd())) {
            // wiki插件不展示文本内容
            ansData.setContent(null);
        }

        List<BaseEntity> resultList = new ArrayList<BaseEntity>();

        // 文本回复
        if (ansData.getContent() != null
                && ansData.getContent().trim().length() > 0) {
            TextEntity textItem = new TextEntity(ansData.getContent());
            textItem.setEntityType(BaseEntity.ROBOTCONTENT);

            // Buttons attach to the text only when there is no plugin; with a plugin, only the
            // generic branch at the end attaches them, so they are never shown twice.
            if (pNode == null) {
                textItem.setButtonShowType(nButtonShowType);
                textItem.setButtons(sayButtons);
            }

            resultList.add(textItem);
        }
        if (pNode != null) {
            String strCmd = pNode.getCmd();
            if ("contacts".equals(strCmd)) {
                // 联系人专用解析方法
                GenerateContactsTool contactsTool = new GenerateContactsTool();
                // When Generate fails, nothing from the contacts search is added. mOnlyOne is
                // non-empty only for zero matches or one accurate match, and in that case it is
                // sent as a new question instead of a list being shown.
                if (contactsTool.Generate(pNode.getArgs(), actContext)) {
                    if (contactsTool.mOnlyOne.trim().length() > 0) {
                        try {
                            // A failing send is caught and printed so that the contact entities
                            // below are still added and returned.
                            AlrobexHelper.getHelperInstance().sendQuestionByText(
                                    contactsTool.mOnlyOne.trim(), false, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (contactsTool.mTextItem != null) {
                        resultList.add(contactsTool.mTextItem);
                    }
                    if (contactsTool.mContactsItem != null) {
                        // The contacts row takes the plugin node id, which deletePluginByID later
                        // matches to remove it.
                        contactsTool.mContactsItem.setEntityID(pNode.getId());
                        resultList.add(contactsTool.mContactsItem);
                    }

                }
            } else if ("apps".equals(strCmd)) {
                List<String> argList = pNode.getArgs();
                // Apps needs at least three args: index 0 is the search query, 1 the no-hit
                // template and 2 the hit-count template. With fewer, only the text entity built so
                // far is returned.
                if (argList == null || argList.size() <= 2) {
                    return resultList;
                }
                SearchResult appResult = SystemManagerStatic.getInstance()
                        .getGenerateAppIndex().search(argList.get(0));
                if (appResult != null && appResult.getHitIds().size() > 0) {
                    // "{0}" in the third arg becomes the hit count; for example, "Found {0} apps"
                    // with 3 hits gives "Found 3 apps".
                    String hitText = argList.get(2).replace("{0}",
                            String.valueOf(appResult.getHitIds().size()));
                    DetailEntity pluginItem = new DetailEntity(hitText,
                            BaseEntity.ROBOTCONTENT);
                    pluginItem.setPluginCmd(strCmd);
                    pluginItem.setPluginArgs(pNode.getArgs());
                    pluginItem.setEntityID(pNode.getId());
                    resultList.add(pluginItem);
                } else {
                    // With no hits, both placeholders are stripped from the second arg, and it is
                    // sent as a follow-up question instead of adding an entity.
                    String noHitText = argList.get(1).replace("{1}", "").replace("{0}", "");
                    try {
                        AlrobexHelper.getHelperInstance().sendQuestionByText(
                                noHitText, false, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else if ("music".equals(strCmd)) {
                // Music adds no entity. Its args go to the helper's handler as a string array
                // under key "arg", or as null when there are no args or the first one is blank.
                Message playMusic = new Message();
                playMusic.what = 10002;
                List<String> musicArgs = pNode.getArgs();
                String[] songArgs = null;
                if (musicArgs != null && musicArgs.size() > 0
                        && musicArgs.get(0).trim().length() > 0) {
                    songArgs = new String[musicArgs.size()];
                    musicArgs.toArray(songArgs);
                }
                playMusic.getData().putStringArray("arg", songArgs);
                AlrobexHelper.getHelperInstance().getHandler()
                        .sendMessage(playMusic);
            } else {
                // 线上，通用插件处理流程
                DetailEntity pluginItem = new DetailEntity();
                pluginItem.setPluginCmd(strCmd);
                pluginItem.setPluginArgs(pNode.getArgs());
                pluginItem.setEntityType(BaseEntity.ROBOTCONTENT);
                pluginItem.setEntityID(pNode.getId());
                pluginItem.setButtonShowType(nButtonShowType);
                pluginItem.setButtons(sayButtons);
                resultList.add(pluginItem);
            }
        }
        return resultList;
    }
}
