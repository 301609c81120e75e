/*
 * Holds a single app package-name string for code in this package.
 */
package com.lm.components.share.ids;

final class LineAppIds {
	static final String LINE_PACKAGE = "jp.naver.line.android";
}
