/*
 * Lists three choices: show feed content, open link in app or browser.
 */
package com.mivorio.dev245803.app276390;

public enum ContentAction {
	SHOW_RSS_CONTENT, 
	OPEN_LINK_IN_APP, 
	OPEN_LINK_IN_BROWSER
}
