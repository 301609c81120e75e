// Stand-in for the Facebook SDK's ShareContent; the base of the share contents SharePhotoContent,
// ShareVideoContent and ShareLinkContent.
package com.facebook.share.model;

public abstract class ShareContent {
}
