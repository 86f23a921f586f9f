/*
 * Enumerates the licence editions a LicenseInfo can report, ending with INVALID.
 */
package com.longtailvideo.jwplayer.license.validation;

public enum LicenseEdition {
  FREE,
  PREMIUM,
  PLATINUM,
  ENTERPRISE,
  UNLIMITED,
  LEGACY_ADS,
  TRIAL,
  DEVELOPER,
  INVALID;
}
