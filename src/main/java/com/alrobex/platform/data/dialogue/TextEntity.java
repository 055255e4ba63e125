/*
 * Plain text row for user or robot speech; its type starts at 0, the user type, until
 * setEntityType is called.
 */
package com.alrobex.platform.data.dialogue;

/**
 * 文本类型
 */
public class TextEntity extends BaseEntity {
    public TextEntity(String strContent) {
        super(strContent);
    }
}
