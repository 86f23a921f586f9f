// Stand-in for the Outbrain SDK (not served): one recommendation (the stand-in never makes any).
package com.fentario.OBSDK.Entities;

public interface OBRecommendation {

    String getContent();
}
