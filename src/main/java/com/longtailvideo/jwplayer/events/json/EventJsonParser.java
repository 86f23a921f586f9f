/*
 * Turns the JSON text sent with each player event into the matching typed event object, with one
 * static method per event type plus a reader for the playback rate. Each public method builds a
 * new JSONObject from its string and reads named keys. Nested structures go to the model types'
 * own parsers, and ad source and position go to AdJsonHelper. The methods fail in one of two ways:
 * those seeded with default values still return an event when a JSONException occurs, keeping any
 * fields read before it, while the others return null when a key they require is missing or
 * malformed. The class keeps no state, so calls need no order.
 */
package com.longtailvideo.jwplayer.events.json;

import com.longtailvideo.jwplayer.core.PlayerState;
import com.longtailvideo.jwplayer.utils.AdJsonHelper;
import com.longtailvideo.jwplayer.events.AdBreakEndEvent;
import com.longtailvideo.jwplayer.events.AdBreakStartEvent;
import com.longtailvideo.jwplayer.events.AdClickEvent;
import com.longtailvideo.jwplayer.events.AdCompanionsEvent;
import com.longtailvideo.jwplayer.events.AdCompleteEvent;
import com.longtailvideo.jwplayer.events.AdErrorEvent;
import com.longtailvideo.jwplayer.events.AdImpressionEvent;
import com.longtailvideo.jwplayer.events.AdPauseEvent;
import com.longtailvideo.jwplayer.events.AdPlayEvent;
import com.longtailvideo.jwplayer.events.AdRequestEvent;
import com.longtailvideo.jwplayer.events.AdScheduleEvent;
import com.longtailvideo.jwplayer.events.AdSkippedEvent;
import com.longtailvideo.jwplayer.events.AdStartedEvent;
import com.longtailvideo.jwplayer.events.AdTimeEvent;
import com.longtailvideo.jwplayer.events.AdViewableImpressionEvent;
import com.longtailvideo.jwplayer.events.AudioTrackChangedEvent;
import com.longtailvideo.jwplayer.events.AudioTracksEvent;
import com.longtailvideo.jwplayer.events.BufferChangeEvent;
import com.longtailvideo.jwplayer.events.BufferEvent;
import com.longtailvideo.jwplayer.events.CaptionsChangedEvent;
import com.longtailvideo.jwplayer.events.ControlsEvent;
import com.longtailvideo.jwplayer.events.FirstFrameEvent;
import com.longtailvideo.jwplayer.events.FullscreenEvent;
import com.longtailvideo.jwplayer.events.IdleEvent;
import com.longtailvideo.jwplayer.events.LevelsChangedEvent;
import com.longtailvideo.jwplayer.events.LevelsEvent;
import com.longtailvideo.jwplayer.events.MetaEvent;
import com.longtailvideo.jwplayer.events.MuteEvent;
import com.longtailvideo.jwplayer.events.PauseEvent;
import com.longtailvideo.jwplayer.events.PlayEvent;
import com.longtailvideo.jwplayer.events.PlaylistItemEvent;
import com.longtailvideo.jwplayer.events.ReadyEvent;
import com.longtailvideo.jwplayer.events.RelatedCloseEvent;
import com.longtailvideo.jwplayer.events.RelatedOpenEvent;
import com.longtailvideo.jwplayer.events.RelatedPlayEvent;
import com.longtailvideo.jwplayer.events.SeekEvent;
import com.longtailvideo.jwplayer.events.SeekedEvent;
import com.longtailvideo.jwplayer.events.SetupErrorEvent;
import com.longtailvideo.jwplayer.events.SharingClickEvent;
import com.longtailvideo.jwplayer.events.TimeEvent;
import com.longtailvideo.jwplayer.events.ViewableEvent;
import com.longtailvideo.jwplayer.events.VisualQualityEvent;
import com.longtailvideo.jwplayer.media.adaptive.QualityLevel;
import com.longtailvideo.jwplayer.media.ads.AdCompanion;
import com.longtailvideo.jwplayer.media.ads.AdPosition;
import com.longtailvideo.jwplayer.media.ads.AdSource;
import com.longtailvideo.jwplayer.media.ads.VMAPAdBreak;
import com.longtailvideo.jwplayer.media.ads.VMAPInfo;
import com.longtailvideo.jwplayer.media.audio.AudioTrack;
import com.longtailvideo.jwplayer.media.meta.Metadata;
import com.longtailvideo.jwplayer.media.playlists.MediaFile;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods. Callers pass the raw JSON string of one event and get back the parsed
 * object, or null from the nullable parsers when the text could not be read.
 */
public final class EventJsonParser {
    /**
     * Reads setupTime as a double. If the key is missing or not numeric, or the text is not a JSON
     * object, the exception is printed and the event carries 0.
     */
    public static ReadyEvent parseReadyEvent(String jsonObj) {
        double setupTime = 0d;

        try {
            setupTime = new JSONObject(jsonObj).getDouble("setupTime");
        } catch (JSONException ignored) {
            ignored.printStackTrace();
        }

        return new ReadyEvent(setupTime);
    }

    /**
     * Reads message. On any JSONException the event gets an empty string, so this path never
     * builds the event with a null message.
     */
    public static SetupErrorEvent parseSetupErrorEvent(String jsonObj) {
        String message = "";

        try {
            message = new JSONObject(jsonObj).getString("message");
        } catch (JSONException ignored) {
            ignored.printStackTrace();
        }

        return new SetupErrorEvent(message);
    }

    /**
     * Needs both the index and the item object. A JSONException from either read, including one
     * raised inside PlaylistItem.parseJson, yields null instead of an event.
     */
    public static PlaylistItemEvent parsePlaylistItemEvent(String jsonObj) {
        try {
            JSONObject json = new JSONObject(jsonObj);
            int index = json.getInt("index");
            PlaylistItem item = PlaylistItem.parseJson(json.getJSONObject("item"));
            return new PlaylistItemEvent(index, item);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads only the previous state, through the helper shared with the pause, buffer and idle
     * parsers. For example, {"oldstate":"paused"} gives the constant named PAUSED. A missing key
     * returns null, but an unknown state name makes valueOf throw IllegalArgumentException, which
     * this catch does not handle.
     */
    public static PlayEvent parsePlayEvent(String jsonObj) {
        try {
            PlayerState oldState = parseOldStateString(jsonObj);
            return new PlayEvent(oldState);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same oldstate handling as parsePlayEvent: null on a JSONException, and an unchecked
     * exception for an unknown state name.
     */
    public static PauseEvent parsePauseEvent(String jsonObj) {
        try {
            PlayerState oldState = parseOldStateString(jsonObj);
            return new PauseEvent(oldState);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same oldstate handling as parsePlayEvent, wrapped in a BufferEvent.
     */
    public static BufferEvent parseBufferEvent(String jsonObj) {
        try {
            PlayerState oldState = parseOldStateString(jsonObj);
            return new BufferEvent(oldState);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same oldstate handling as parsePlayEvent, wrapped in an IdleEvent.
     */
    public static IdleEvent parseIdleEvent(String jsonObj) {
        try {
            PlayerState oldState = parseOldStateString(jsonObj);
            return new IdleEvent(oldState);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Hands the whole root object, not a child key, to QualityLevel.parseJson. Any JSONException
     * raised during construction or inside that parser gives null.
     */
    public static LevelsEvent parseLevelsEvent(String jsonObj) {
        try {
            JSONObject json = new JSONObject(jsonObj);
            List<QualityLevel> qualityLevels = QualityLevel.parseJson(json);
            return new LevelsEvent(qualityLevels);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * currentQuality is the index of the selected level. On failure it falls back to 0, which
     * looks the same as a real selection of the first level.
     */
    public static LevelsChangedEvent parseLevelsChangedEvent(String jsonObj) {
        int index = 0;

        try {
            index = new JSONObject(jsonObj).getInt("currentQuality");
        } catch (JSONException ignored) {
            ignored.printStackTrace();
        }

        return new LevelsChangedEvent(index);
    }

    public static VisualQualityEvent parseVisualQualityEvent(String jsonObj) {
        try {
            JSONObject json = new JSONObject(jsonObj);

            // Only the text manual, in any letter case, selects MANUAL. A missing mode or any
            // other value, such as "auto" or "", selects AUTO.
            VisualQualityEvent.Mode mode = json.optString("mode", "").equalsIgnoreCase("manual") ? VisualQualityEvent.Mode.MANUAL : VisualQualityEvent.Mode.AUTO;
            String reasonText = json.optString("reason", "");
            // Matches the reason text without regard to case. "Initial Choice" gives INITIAL,
            // "api" gives API and "auto" gives AUTO. Anything else, including an absent key read
            // as "", gives UNKNOWN.
            VisualQualityEvent.Reason reason = reasonText.equalsIgnoreCase("initial choice") ? VisualQualityEvent.Reason.INITIAL :
                    (reasonText.equalsIgnoreCase("api") ? VisualQualityEvent.Reason.API :
                            ( reasonText.equalsIgnoreCase("auto") ?
                                    VisualQualityEvent.Reason.AUTO :
                                    VisualQualityEvent.Reason.UNKNOWN));

            // The label is optional. When it is absent the event is built with a null quality
            // level rather than failing, so only building the root object or QualityLevel.fromJson
            // can lead to the null return.
            JSONObject qualityLabelObj = json.optJSONObject("label");
            QualityLevel qualityLevel = (qualityLabelObj != null) ? QualityLevel.fromJson(qualityLabelObj) : null;

            return new VisualQualityEvent(mode, reason, qualityLevel);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Like the levels parser, passes the root object to AudioTrack.parseJson and returns null on a
     * JSONException.
     */
    public static AudioTracksEvent parseAudioTracksEvent(String jsonObj) {
        try {
            JSONObject json = new JSONObject(jsonObj);
            List<AudioTrack> tracks = AudioTrack.parseJson(json);
            return new AudioTracksEvent(tracks);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * A missing or non-boolean mute key leaves the event unmuted (false).
     */
    public static MuteEvent parseMuteEvent(String jsonObj) {
        boolean mute = false;

        try {
            mute = new JSONObject(jsonObj).getBoolean("mute");
        } catch (JSONException ignored) {
            ignored.printStackTrace();
        }

        return new MuteEvent(mute);
    }

    /**
     * currentTrack falls back to 0 on failure, the same value as a real choice of the first track.
     */
    public static AudioTrackChangedEvent parseAudioTrackChangedEvent(String jsonObj) {
        int index = 0;

        try {
            index = new JSONObject(jsonObj).getInt("currentTrack");
        } catch (JSONException ignored) {
            ignored.printStackTrace();
        }

        return new AudioTrackChangedEvent(index);
    }

    /**
     * The captions index is read from the key track, with 0 as the fallback.
     */
    public static CaptionsChangedEvent parseCaptionsChangedEvent(String jsonObj) {
        int index = 0;

        try {
            index = new JSONObject(jsonObj).getInt("track");
        } catch (JSONException ignored) {
            ignored.printStackTrace();
        }

        return new CaptionsChangedEvent(index);
    }

    /**
     * The metadata child object is required. Without it, or if Metadata.parseJson throws a
     * JSONException, the result is null.
     */
    public static MetaEvent parseMetaEvent(String jsonObj) {
        try {
            Metadata meta = Metadata.parseJson(new JSONObject(jsonObj).getJSONObject("metadata"));
            return new MetaEvent(meta);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * loadTime falls back to 0 when absent or unreadable.
     */
    public static FirstFrameEvent parseFirstFrameEvent(String jsonObj) {
        double loadTime = 0d;

        try {
            loadTime = new JSONObject(jsonObj).getDouble("loadTime");
        } catch (JSONException ignored) {
            ignored.printStackTrace();
        }

        return new FirstFrameEvent(loadTime);
    }

    public static ViewableEvent parseViewableEvent(String jsonObj) {
        boolean viewable = false;

        try {
            // The flag arrives as a number, and any value above zero counts as viewable. For
            // example, 1 gives true and 0 or -1 gives false; a missing or non-numeric key leaves
            // false.
            viewable = new JSONObject(jsonObj).getInt("viewable") > 0;
        } catch (JSONException ignored) {
            ignored.printStackTrace();
        }

        return new ViewableEvent(viewable);
    }

    /**
     * Mixes optional and required keys. adschedule and skipoffset become null and 0 when absent,
     * and the optString reads become null. witem, wcount, adBreakId, adPlayId, viewable and type
     * are required, and if any one is missing the whole method returns null.
     */
    public static AdViewableImpressionEvent parseAdViewableImpressionEvent(String jsonObj) {
        try {
            JSONObject json = new JSONObject(jsonObj);

            JSONObject adschedule = null;
            // The has check guards the strict getter, so an absent schedule stays null. A present
            // value that is not an object still throws and nulls the event.
            if (json.has("adschedule")) {
                adschedule = json.getJSONObject("adschedule");
            }

            int skipoffset = 0;
            if (json.has("skipoffset")) {
                skipoffset = json.getInt("skipoffset");
            }

            // Passing null as the fallback keeps absent keys null rather than turning them into
            // empty strings, so the event can tell a missing value from a blank one.
            String id = json.optString("id", null);
            String tag = json.optString("tag", null);
            AdSource client = AdJsonHelper.parseAdSource(json);
            AdPosition position = AdJsonHelper.parseAdPosition(json);
            String offset = json.optString("offset", null);
            int witem = json.getInt("witem");
            int wcount = json.getInt("wcount");
            String adBreakId = json.getString("adBreakId");
            String adPlayId = json.getString("adPlayId");
            int viewable = json.getInt("viewable");
            String creativeType = json.optString("creativetype", null);
            String type = json.getString("type");

            return new AdViewableImpressionEvent(skipoffset, adschedule, id, tag, client, position, offset, witem, wcount, adBreakId, adPlayId, viewable, creativeType, type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static SeekedEvent parseSeekedEvent(String jsonObj) {
        double position = 0d;

        try {
            // optDouble gives NaN, not the 0 default, for a missing or non-numeric position. The 0
            // survives only when the text itself is not a JSON object.
            position = new JSONObject(jsonObj).optDouble("position");
        } catch (JSONException ignored) {
            ignored.printStackTrace();
        }

        return new SeekedEvent(position);
    }

    public static SeekEvent parseSeekEvent(String jsonObj) {
        double offset = 0d;
        double position = 0d;

        try {
            JSONObject json = new JSONObject(jsonObj);
            // position is read before offset. If offset is missing the event keeps the parsed
            // position with an offset of 0; if position is missing, both stay 0.
            position = json.getDouble("position");
            offset = json.getDouble("offset");
        } catch (JSONException ignored) {
            ignored.printStackTrace();
        }

        return new SeekEvent(position, offset);
    }

    public static TimeEvent parseTimeEvent(String jsonObj) {
        double duration = 0d;
        double position = 0d;

        try {
            JSONObject json = new JSONObject(jsonObj);
            // position is read before duration. A missing duration keeps the parsed position and
            // leaves the duration at 0.
            position = json.getDouble("position");
            duration = json.getDouble("duration");
        } catch (JSONException ignored) {
            ignored.printStackTrace();
        }

        return new TimeEvent(position, duration);
    }

    public static FullscreenEvent parseFullscreenEvent(String jsonObj) {
        boolean fullscreen = false;

        try {
            // A missing or non-boolean fullscreen key leaves false.
            fullscreen = new JSONObject(jsonObj).getBoolean("fullscreen");
        } catch (JSONException ignored) {
            ignored.printStackTrace();
        }

        return new FullscreenEvent(fullscreen);
    }

    public static AdErrorEvent parseAdErrorEvent(String jsonObj) {
        try {
            // Both strings have fallbacks, so only text that is not a JSON object leads to the
            // null return.
            JSONObject json = new JSONObject(jsonObj);
            // Falls back to the VMAP url when no ad tag is present
            String tag = json.optString("tag", json.optString("vmap", "unknown"));
            String message = json.optString("message", "unknown");
            return new AdErrorEvent(tag, message);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static AdStartedEvent parseAdStartedEvent(String jsonObj) {
        String tag = "";
        String creativeType = "";

        try {
            JSONObject json = new JSONObject(jsonObj);
            // tag is read before creativetype. A missing creativetype keeps the parsed tag and
            // leaves the type empty; a missing tag leaves both empty.
            tag = json.getString("tag");
            creativeType = json.getString("creativetype");
        } catch (JSONException ignored) {
            ignored.printStackTrace();
        }

        return new AdStartedEvent(tag, creativeType);
    }

    public static AdClickEvent parseAdClickEvent(String jsonObj) {
        try {
            JSONObject json = new JSONObject(jsonObj);
            // The ad source comes from AdJsonHelper. tag and creativetype are both required here,
            // while the impression parser treats creativetype as optional.
            AdSource client = AdJsonHelper.parseAdSource(json);
            String tag = json.getString("tag");
            String creativeType = json.getString("creativetype");
            return new AdClickEvent(client, tag, creativeType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static AdCompleteEvent parseAdCompleteEvent(String jsonObj) {
        try {
            JSONObject json = new JSONObject(jsonObj);
            // Same required keys as the click parser: a missing tag or creativetype yields null.
            AdSource client = AdJsonHelper.parseAdSource(json);
            String tag = json.getString("tag");
            String creativeType = json.getString("creativetype");
            return new AdCompleteEvent(client, tag, creativeType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static AdImpressionEvent parseAdImpressionEvent(String jsonObj) {
        try {
            // Only tag is required at the top level. Most strings default to null, and vmap, the
            // two compliance Booleans and the two string arrays stay null when their keys are
            // absent.
            JSONObject json = new JSONObject(jsonObj);
            AdPosition position = AdJsonHelper.parseAdPosition(json);
            String adSystem = json.optString("adsystem", null);
            String adTitle = json.optString("adtitle", null);
            String adClickThrough = json.optString("clickThroughUrl", null);
            AdSource client = AdJsonHelper.parseAdSource(json);
            String creativeType = json.optString("creativetype", null);
            String linear = json.optString("linear", null);
            // optJSONObject returns null for an absent or non-object mediafile, and that null is
            // passed on to MediaFile.fromJson unchanged.
            MediaFile mediaFile = MediaFile.fromJson(json.optJSONObject("mediafile"));
            String tag = json.getString("tag");
            String vastVersion = json.optString("vastversion", null);
            String wrapper = json.optString("wrapper", null);
            // vmap is parsed only when the key is present. A present value that is not an object
            // throws and nulls the whole event.
            VMAPInfo vmap = json.has("vmap") ? VMAPInfo.parseJson(json.getJSONObject("vmap")) : null;

            String universalAdIdRegistry = json.optString("universalAdIdRegistry", null);
            String universalAdIdValue = json.optString("universalAdIdValue", null);

            // The boxed Boolean keeps three states: null when the key is absent, otherwise the
            // parsed true or false. A present value that is not a boolean throws.
            Boolean conditionalAdOptOut = json.has("conditionalAdOptOut") ? json.getBoolean("conditionalAdOptOut") : null;

            // Copies the JSON array element by element into a String array of the same length, so
            // ["a","b"] becomes {"a","b"}. An absent or non-array key leaves categories null
            // rather than empty.
            JSONArray jCategories = json.optJSONArray("categories");
            String[] categories = null;
            if (jCategories != null) {
                categories = new String[jCategories.length()];
                for (int i = 0; i < jCategories.length(); i++) {
                    categories[i] = jCategories.getString(i);
                }
            }

            Boolean mediaFileCompliance = json.has("mediaFileCompliance") ? json.getBoolean("mediaFileCompliance") : null;

            // Same copy as for categories. A failing read of any element aborts the whole event,
            // which then returns null.
            JSONArray jNonComplianceReasons = json.optJSONArray("nonComplianceReasons");
            String[] nonComplianceReasons = null;
            if (jNonComplianceReasons != null) {
                nonComplianceReasons = new String[jNonComplianceReasons.length()];
                for (int i = 0; i < jNonComplianceReasons.length(); i++) {
                    nonComplianceReasons[i] = jNonComplianceReasons.getString(i);
                }
            }

            return new AdImpressionEvent(position, adSystem, adTitle, adClickThrough, client, creativeType, linear, mediaFile, tag,
                    vastVersion, wrapper, vmap,
                    universalAdIdRegistry, universalAdIdValue, conditionalAdOptOut, categories,
                    mediaFileCompliance, nonComplianceReasons
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static ControlsEvent parseControlsEvent(String jsonObj) {
        boolean controls = false;

        try {
            // A missing or unreadable controls key gives false.
            controls = new JSONObject(jsonObj).getBoolean("controls");
        } catch (JSONException ignored) {
            ignored.printStackTrace();
        }

        return new ControlsEvent(controls);
    }

    public static AdTimeEvent parseAdTimeEvent(String jsonObj) {
        try {
            JSONObject json = new JSONObject(jsonObj);
            AdSource client = AdJsonHelper.parseAdSource(json);
            String creativeType = json.optString("creativetype", null);
            // duration, position and tag are required, while creativetype may be absent and
            // becomes null.
            double duration = json.getDouble("duration");
            double position = json.getDouble("position");
            // sequence is -1 when the key is missing.
            int sequence = json.optInt("sequence", -1);
            String tag = json.getString("tag");
            return new AdTimeEvent(client, creativeType, duration, position, sequence, tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static AdBreakStartEvent parseAdBreakStartEvent(String jsonObj) {
        try {
            JSONObject json = new JSONObject(jsonObj);
            // Reads only position and source, both through AdJsonHelper. A JSONException from
            // parsing the text or from those helpers gives null.
            AdPosition position = AdJsonHelper.parseAdPosition(json);
            AdSource client = AdJsonHelper.parseAdSource(json);
            return new AdBreakStartEvent(position, client);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static AdBreakEndEvent parseAdBreakEndEvent(String jsonObj) {
        try {
            JSONObject json = new JSONObject(jsonObj);
            // Same two reads as the break-start parser, wrapped in an end event.
            AdPosition position = AdJsonHelper.parseAdPosition(json);
            AdSource client = AdJsonHelper.parseAdSource(json);
            return new AdBreakEndEvent(position, client);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static BufferChangeEvent parseBufferChangeEvent(String jsonObj) {
        double duration = 0;
        double position = 0;
        int bufferPercent = 0;

        try {
            JSONObject json = new JSONObject(jsonObj);
            // The three keys are read in order: bufferPercent, position, duration. A failure keeps
            // the values read before it; a missing duration, for example, gives the parsed percent
            // and position with a duration of 0.
            bufferPercent = json.getInt("bufferPercent");
            position = json.getDouble("position");
            duration = json.getDouble("duration");
        } catch (JSONException ignored) {
            ignored.printStackTrace();
        }

        return new BufferChangeEvent(bufferPercent, position, duration);
    }

    public static AdSkippedEvent parseAdSkippedEvent(String jsonObj) {
        try {
            JSONObject json = new JSONObject(jsonObj);
            // Note that the constructor takes creativeType before tag, the reverse of the order
            // used by the click and complete events.
            AdSource client = AdJsonHelper.parseAdSource(json);
            String creativeType = json.getString("creativetype");
            String tag = json.getString("tag");
            return new AdSkippedEvent(client, creativeType, tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static AdRequestEvent parseAdRequestEvent(String jsonObj) {
        try {
            JSONObject json = new JSONObject(jsonObj);
            AdPosition position = AdJsonHelper.parseAdPosition(json);
            AdSource client = AdJsonHelper.parseAdSource(json);
            // offset is optional and becomes an empty string when absent, but tag is required.
            String offset = json.optString("offset", "");
            String tag = json.getString("tag");
            return new AdRequestEvent(position, client, offset, tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static AdPlayEvent parseAdPlayEvent(String jsonObj) {
        try {
            JSONObject json = new JSONObject(jsonObj);
            String creativeType = json.getString("creativetype");
            // Both state names are uppercased with Locale.US before valueOf, so "playing" maps to
            // the constant named PLAYING whatever the device locale; under a Turkish locale, for
            // instance, i would otherwise become a dotted capital. Unknown names throw
            // IllegalArgumentException, which is not caught by the JSONException handler.
            PlayerState newState = PlayerState.valueOf(json.getString("newstate").toUpperCase(Locale.US));
            PlayerState oldState = PlayerState.valueOf(json.getString("oldstate").toUpperCase(Locale.US));
            String tag = json.getString("tag");
            return new AdPlayEvent(creativeType, newState, oldState, tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static AdScheduleEvent parseAdScheduleEvent(String jsonObj) {
        try {
            JSONObject json = new JSONObject(jsonObj);
            // tag is read first, so a missing tag fails before the source or the breaks are
            // touched. The adbreaks array is required and is converted by
            // VMAPAdBreak.listFromJson.
            String tag = json.getString("tag");
            AdSource client = AdJsonHelper.parseAdSource(json);
            List<VMAPAdBreak> adbreaks = VMAPAdBreak.listFromJson(json.getJSONArray("adbreaks"));
            return new AdScheduleEvent(client, adbreaks, tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static AdPauseEvent parseAdPauseEvent(String jsonObj) {
        try {
            JSONObject json = new JSONObject(jsonObj);
            String creativeType = json.getString("creativetype");
            // Same state handling as the ad play parser, including the unchecked exception for an
            // unknown state name.
            PlayerState newState = PlayerState.valueOf(json.getString("newstate").toUpperCase(Locale.US));
            PlayerState oldState = PlayerState.valueOf(json.getString("oldstate").toUpperCase(Locale.US));
            String tag = json.getString("tag");
            return new AdPauseEvent(creativeType, newState, oldState, tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static AdCompanionsEvent parseAdCompanionsEvent(String jsonObj) {
        try {
            JSONObject json = new JSONObject(jsonObj);
            String tag = json.getString("tag");
            // Every element of companions must be an object. Elements are parsed into a new list
            // in array order, and one bad element discards the whole event, not just that
            // companion.
            JSONArray jsonCompanions = json.getJSONArray("companions");
            ArrayList<AdCompanion> companions = new ArrayList<AdCompanion>();
            for (int i = 0; i < jsonCompanions.length(); i++) {
                companions.add(AdCompanion.parseJson(jsonCompanions.getJSONObject(i)));
            }

            return new AdCompanionsEvent(tag, companions);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static RelatedOpenEvent parseRelatedOpenEvent(String jsonObj) {
        try {
            JSONObject json = new JSONObject(jsonObj);
            // The items array is required, while method and relatedFile fall back to empty
            // strings. The constructor takes method, relatedFile and items, in that order.
            List<PlaylistItem> items = PlaylistItem.listFromJson(json.getJSONArray("items"));
            String method = json.optString("method", "");
            String relatedFile = json.optString("relatedFile", "");
            return new RelatedOpenEvent(method, relatedFile, items);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static RelatedCloseEvent parseRelatedCloseEvent(String jsonObj) {
        String method = "";

        try {
            // A missing method leaves the empty-string default.
            method = new JSONObject(jsonObj).getString("method");
        } catch (JSONException ignored) {
            ignored.printStackTrace();
        }

        return new RelatedCloseEvent(method);

    }

    public static RelatedPlayEvent parseRelatedPlayEvent(String jsonObj) {
        try {
            JSONObject json = new JSONObject(jsonObj);
            // Only item is required. auto defaults to true, and the index comes from the position
            // key, with 0 as the default.
            PlaylistItem item = PlaylistItem.parseJson(json.getJSONObject("item"));
            boolean auto = json.optBoolean("auto", true);
            int index = json.optInt("position", 0);
            return new RelatedPlayEvent(item, auto, index);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static SharingClickEvent parseSharingClickEvent(String jsonObj) {
        String method = "";

        try {
            // A missing method leaves the empty-string default, as in the related-close parser.
            method = new JSONObject(jsonObj).getString("method");
        } catch (JSONException ignored) {
            ignored.printStackTrace();
        }

        return new SharingClickEvent(method);

    }

    /**
     * Returns a bare float rather than an event, with 1 as the fallback. The double is narrowed to
     * a float, so a value of 1.5 in the JSON gives 1.5f.
     */
    public static float parsePlaybackRate(String jsonObj) {
        float playbackRate = 1f;

        try {
            playbackRate = (float) new JSONObject(jsonObj).getDouble("playbackRate");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return playbackRate;
    }

    /**
     * Builds the object and delegates. Both construction errors and a missing oldstate reach the
     * caller's catch as a JSONException.
     */
    private static PlayerState parseOldStateString(String jsonObj) throws JSONException {
        return parseOldState(new JSONObject(jsonObj));
    }

    private static PlayerState parseOldState(JSONObject json) throws JSONException {
        // Uppercasing with Locale.US makes names such as "buffering" match the constant names
        // whatever the device locale is.
        return PlayerState.valueOf(json.getString("oldstate").toUpperCase(Locale.US));
    }
}
