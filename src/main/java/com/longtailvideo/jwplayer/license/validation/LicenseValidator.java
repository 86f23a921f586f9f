/*
 * Decides which license editions may use each feature, and reports editions or expirations that
 * don't fit as errors in the Android log. A static table, built once at class load, maps each of
 * the five LicenseFeature values to its permitted editions. checkFeature and checkEdition both
 * query this table through isEditionAllowed. getRequiredFeatures works out from a player
 * configuration which features beyond setup it needs, so each can be passed to checkFeature.
 * Rejections are reported as log lines, and checkFeature also returns false.
 */
package com.longtailvideo.jwplayer.license.validation;

import android.content.Context;
import android.util.Log;

import com.longtailvideo.jwplayer.common.R;
import com.longtailvideo.jwplayer.configuration.PlayerConfig;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public final class LicenseValidator {
  /**
   * Maps each feature to its permitted editions; it is filled once in the static block and only
   * read afterwards.
   */
  private static final HashMap<LicenseFeature, LicenseEdition[]> editionsByFeature;

  // Editions that are allowed to use each feature
  static {
    editionsByFeature = new HashMap();

    for (LicenseFeature feature : LicenseFeature.values()) {
      // The lists narrow step by step: FREE gets only SETUP, PREMIUM adds CASTING, PLATINUM adds
      // ADS, and ENTERPRISE and later editions also get DRM and RECOMMENDATIONS. INVALID is in no
      // list, so it fails every feature.
      switch (feature) {
        case SETUP:
          editionsByFeature.put(feature,
              new LicenseEdition[]{LicenseEdition.FREE, LicenseEdition.PREMIUM,
                  LicenseEdition.PLATINUM, LicenseEdition.ENTERPRISE, LicenseEdition.UNLIMITED,
                  LicenseEdition.LEGACY_ADS, LicenseEdition.TRIAL, LicenseEdition.DEVELOPER});
          break;
        case CASTING:
          editionsByFeature.put(feature,
              new LicenseEdition[]{LicenseEdition.PREMIUM, LicenseEdition.PLATINUM,
                  LicenseEdition.ENTERPRISE, LicenseEdition.UNLIMITED, LicenseEdition.LEGACY_ADS,
                  LicenseEdition.TRIAL, LicenseEdition.DEVELOPER});
          break;
        case ADS:
          editionsByFeature.put(feature,
              new LicenseEdition[]{LicenseEdition.PLATINUM, LicenseEdition.ENTERPRISE,
                  LicenseEdition.UNLIMITED, LicenseEdition.LEGACY_ADS, LicenseEdition.TRIAL,
                  LicenseEdition.DEVELOPER});
          break;
        case DRM:
          editionsByFeature.put(feature,
              new LicenseEdition[]{LicenseEdition.ENTERPRISE, LicenseEdition.UNLIMITED,
                  LicenseEdition.LEGACY_ADS, LicenseEdition.TRIAL, LicenseEdition.DEVELOPER});
          break;
        case RECOMMENDATIONS:
          editionsByFeature.put(feature,
              new LicenseEdition[]{LicenseEdition.ENTERPRISE, LicenseEdition.UNLIMITED,
                  LicenseEdition.LEGACY_ADS, LicenseEdition.TRIAL, LicenseEdition.DEVELOPER});
      }
    }

  }

  /**
   * Returns whether the edition may use the feature, and logs an error naming the edition when it
   * may not; for example, FREE with ADS logs the error and returns false.
   */
  public static boolean checkFeature(Context context, LicenseFeature feature,
      LicenseEdition edition) {
    boolean allowed;
    if (!(allowed = isEditionAllowed(feature, edition))) {
      Log.e("LICENSE ERROR", context.getString(R.string.invalid_key_edition, new Object[]{edition}));
    }

    return allowed;
  }

  /**
   * A linear scan that compares by identity, which is exact for enum constants; an edition missing
   * from the list gives false. A null feature has no entry, so reading the length of the result
   * throws.
   */
  private static boolean isEditionAllowed(LicenseFeature feature,
      LicenseEdition edition) {
    LicenseEdition[] allowedEditions = editionsByFeature.get(feature);
    int len = allowedEditions.length;
    for (int i = 0; i < len; ++i) {
      if (allowedEditions[i] == edition) {
        return true;
      }
    }

    return false;
  }

  /**
   * Logs up to two errors: one when the edition may not even set up the player, and one about the
   * expiration.
   */
  public static void checkEdition(Context context, LicenseEdition edition,
      long expiration) {
    boolean setupAllowed = isEditionAllowed(LicenseFeature.SETUP, edition);
    boolean mayExpire = false;
    if (!setupAllowed) {
      Log.e("LICENSE ERROR",
          context.getString(R.string.license_edition_not_valid_for_player, new Object[]{edition}));
    }

    // INVALID with a positive expiration is treated as an expired license; for example, INVALID
    // with expiration 1 logs both the not-valid and the has-expired messages.
    if (edition == LicenseEdition.INVALID && expiration > 0L) {
      Log.e("LICENSE ERROR", context.getString(R.string.license_has_expired));
    } else {
      // Only trial and developer licenses are expected to carry an expiration
      if (edition == LicenseEdition.TRIAL || edition == LicenseEdition.DEVELOPER) {
        mayExpire = true;
      }

      // Any other edition that carries a positive expiration is flagged, while 0 or less means no
      // expiration and passes; for example, PREMIUM with 5 logs the error and TRIAL with 5 logs
      // nothing.
      if (!mayExpire && expiration > 0L) {
        Log.e("LICENSE ERROR", context.getString(R.string.license_contains_expiration));
      }

    }
  }

  /**
   * Adds ADS when the config uses advertising and DRM when it uses DRM, in that order, and returns
   * an empty array if it uses neither.
   */
  public static LicenseFeature[] getRequiredFeatures(PlayerConfig config) {
    List features = new LinkedList();
    if (config.usesAdvertising()) {
      features.add(LicenseFeature.ADS);
    }
    if (config.usesDrm()) {
      features.add(LicenseFeature.DRM);
    }

    return (LicenseFeature[]) features.toArray(new LicenseFeature[features.size()]);
  }
}
