package cc.zalvania.utils;

public class Upgrade {

	String appurl;
	String feature;
	String version;
	int cacheControl;
	int fileLen;
}
