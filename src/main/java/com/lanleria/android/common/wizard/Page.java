/*
 * Holds one wizard page read from XML: an optional intent action, an asset file name for content,
 * and optional button texts.
 */
package com.lanleria.android.common.wizard;

public class Page {
  public String action = null;
  public String content = null;
  public String closeBtn = null;
  public String okBtn = null;
  public String nextBtn = null;
  public Page(String action, String content, String closeBtn, String okBtn, String nextBtn) {
    this.action = action;
    this.content = content;
    this.closeBtn = closeBtn;
    this.okBtn = okBtn;
    this.nextBtn = nextBtn;
  }
}
