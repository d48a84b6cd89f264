/*
 * One row of a language multi-choice dialog: the shown title and content, the language code, and
 * whether the row is ticked.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * <p>
 * 语言多选对话框 item布局中需要显示的数据类
 * </p>
 */
public class LanguageBean {

    public String title;		// 语言标题
    public String content;		// 语言内容
    public String code;			// 语言代码 ，如：en，zh-CN，ja，ko
    public boolean isSelect = false; // 是否被选中

    public LanguageBean() {

    }

    public LanguageBean(String title, String content, String code, boolean isSelect) {
        this.title = title;
        this.content = content;
        this.code = code;
        this.isSelect = isSelect;
    }
}
