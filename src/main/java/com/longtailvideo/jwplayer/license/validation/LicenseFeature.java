/*
 * Player capabilities that LicenseValidator checks against a license edition.
 */
package com.longtailvideo.jwplayer.license.validation;

public enum LicenseFeature {
  SETUP,
  CASTING,
  ADS,
  DRM,
  RECOMMENDATIONS;
}
