// Stand-in for the AdWhirl SDK's ad network details: it holds no settings.
package com.adwhirl.obj;

public class Ration {
}
