/* Stand-in for Umeng social's SocializeEntity (the shared item's record); the stand-in keeps none. */
package com.umeng.socialize.bean;

public class SocializeEntity {
}
