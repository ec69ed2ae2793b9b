// Stand-in for the Facebook Audience Network SDK, which no machine here reaches: an ad.
package com.facebook.ads;

public interface Ad {
}
