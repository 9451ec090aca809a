/*
 * Models a channel whose type is one of the CHANNEL_ constants, and keeps the app-wide channel
 * collections in static lists that the static helpers read and rewrite. Account and favourite
 * channels are installed by setUserChannel and setFavChannel. Local files enter through
 * addLocalChannel, and local favourites are saved to shared preferences as newline-joined URLs.
 * currentChannel drives getNextChannel and getBackChannel, which step with wrap-around through
 * local playlists, recordings or favourites. Identity comes from equals, so contains, indexOf and
 * remove on these lists compare URLs for two local channels and ids in every other case.
 */
package com.bridalio.data;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;

import com.google.android.gms.cast.MediaInfo;
import com.bridalio.menudrawer.Category;
import com.bridalio.player.R;
import com.bridalio.utils.DisplayUtils;
import com.bridalio.utils.ListAdapter;
import com.bridalio.utils.ServerManager;
import com.bridalio.utils.Tools;
import com.bridalio.utils.Utils;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Natural order is ascending by the order field. Static fields are not part of Java serialization,
 * so serializing a Channel never carries the shared lists with it.
 */
public class Channel implements Comparable<Channel>, Serializable {
    private static final long serialVersionUID = 1L;

    public static final int LOAD_NUMBER = 10;

    public static final int PRIVACY_PUBLIC = 0;
    public static final int PRIVACY_PRIVATE = 1;

    public static final int CHANNEL_LIVE = 0;
    public static final int CHANNEL_LOCAL = 1;
    public static final int CHANNEL_NEW = 2;
    public static final int CHANNEL_SCHEDULE = 3;

    public static final int CHANNEL_LIVE_TV = 0;
    public static final int CHANNEL_LIVE_BROADCAST = 1;

    public static final int STATUS_UNDEFINE = 0;
    public static final int STATUS_FAIL = 1;
    public static final int STATUS_SUCCESS = 2;

    /**
     * Shared, app-wide lists: null means not loaded yet, and most static helpers treat null as
     * empty and do nothing.
     */
    public static ArrayList<Channel> favChannels = null;
    public static ArrayList<Channel> userChannels = null;
    /**
     * Read by isLocalChannel, isUMSChannel, getNextChannel and getBackChannel; clearChannels
     * resets it to null.
     */
    public static Channel currentChannel = null;

    /**
     * favLocalChannels is built only from entries of localChannels (see getFavLocalChannel) and is
     * saved under preference key "7".
     */
    public static ArrayList<Channel> favLocalChannels = null;
    public static ArrayList<Channel> localChannels = null;
    public static ArrayList<Channel> recordingChannels = null;

    /**
     * Stays -1 until set; addLocalChannel gives local channels negative ids, so they never take a
     * positive id.
     */
    private int channelId = -1;
    private int type;
    private String name;
    private String imageUrl;
    private int userId;
    private String description;
    private String url;
    private int artistId;
    private int likeCount;
    private String publishedDate;
    private String artistName;
    /**
     * Sort key for the account list: lower values are listed first by getUserChannelWithCategory
     * and compareTo.
     */
    private int order = 0;
    private String userName;
    /**
     * -1 means unknown and -2 means a corrupt file, as interpreted by getDurationStr.
     */
    private int durationBySecond = -1;
    private int viewByAll;
    private String code;
    private int widthThumb;
    private int heightThumb;
    /**
     * Holds one of the STATUS_ constants and is read back through isStatus, which returns the int.
     */
    private int status = 0;
    private int privacy = 0;
    private boolean favourite = false;
    /**
     * Stored null for null, "NULL" or "null" input (see setLastOnline), and shown as "..." by the
     * getter.
     */
    private String lastOnline = null;
    private String subtitlePath;
    private String format;
    private long lastModified;
    private boolean bBroadcasting;
    private int previewingState = 4;
    private String language;
    private String localHttpUrl;
    private String mime;
    private MediaInfo mediaInfo;

    public Channel() {
    }

    public Channel(int channel_id, String name, int type,
                   String imageUrl, int userId, String description,
                   String url, int artistId, int likeCount, String publishedDate) {
        this.channelId = channel_id;
        this.name = name;
        this.type = type;
        this.imageUrl = imageUrl;
        this.userId = userId;
        this.description = description;
        this.url = url;
        this.artistId = artistId;
        this.likeCount = likeCount;
        this.publishedDate = publishedDate;
    }

    /**
     * Created lazily on the first add; duplicates are kept, and the list is never cleared here.
     */
    public static ArrayList<String> lUrlSoftwareDecoding;

    public static void addUrlSoftwareDecoding(String url) {
        // A null URL is ignored, so it never creates the list.
        if (url == null)
            return;
        if (lUrlSoftwareDecoding == null)
            lUrlSoftwareDecoding = new ArrayList<String>();
        lUrlSoftwareDecoding.add(url);
    }

    /**
     * Returns account channels followed by favourites in one new list, or null when both lists are
     * null or their combined contents are empty, so callers must check for null rather than for
     * empty.
     */
    public static ArrayList<Channel> getUserChannel() {
        ArrayList<Channel> lTmp = null;
        if (userChannels == null && favChannels == null)
            lTmp = null;
        else {
            lTmp = new ArrayList<Channel>();
            if (userChannels != null)
                lTmp.addAll(userChannels);
            if (favChannels != null)
                lTmp.addAll(favChannels);
            if (lTmp.isEmpty())
                lTmp = null;
        }
        return lTmp;
    }

    /**
     * Only account channels are checked; favourites are never treated as broadcasting here.
     */
    public static boolean hasBroadcastChannel() {
        if (userChannels != null) {
            Iterator<Channel> it = userChannels.iterator();
            Channel channel;
            while (it.hasNext()) {
                channel = it.next();
                if (channel.isbBroadcasting())
                    return true;
            }
        }

        return false;
    }

    /**
     * Searches account channels first, then favourites, and matches only CHANNEL_LIVE entries; the
     * int id is widened to long for the compare.
     */
    public static Channel getUserChannelsById(long id) {
        if (userChannels != null) {
            Iterator<Channel> it = userChannels.iterator();
            Channel channel;
            while (it.hasNext()) {
                channel = it.next();
                if (channel.getType() == CHANNEL_LIVE
                        && channel.getChannelId() == id)
                    return channel;
            }
        }

        if (favChannels != null) {
            Iterator<Channel> it = favChannels.iterator();
            Channel channel;
            while (it.hasNext()) {
                channel = it.next();
                if (channel.getType() == CHANNEL_LIVE
                        && channel.getChannelId() == id)
                    return channel;
            }
        }
        return null;
    }

    /**
     * Account channels that are broadcasting are left out, while favourites are filtered only by
     * type, so a broadcasting favourite still appears. The result is never null.
     */
    public static ArrayList<Channel> getLiveChannels() {
        ArrayList<Channel> liveChannel = new ArrayList<Channel>();
        if (userChannels != null)
            for (Channel channel : userChannels) {
                if (!channel.isbBroadcasting()
                        && channel.getType() == CHANNEL_LIVE)
                    liveChannel.add(channel);
            }
        if (favChannels != null) {
            for (Channel channel : favChannels)
                if (channel.getType() == CHANNEL_LIVE)
                    liveChannel.add(channel);
        }
        return liveChannel;
    }

    /**
     * Broadcasting account channels only, in list order; empty rather than null when there are
     * none.
     */
    public static ArrayList<Channel> getBroadcastChannels() {
        ArrayList<Channel> broadcastChannel = new ArrayList<Channel>();
        if (userChannels != null) {
            for (Channel channel : userChannels) {
                if (channel.isbBroadcasting())
                    broadcastChannel.add(channel);
            }
        }
        return broadcastChannel;
    }

    /**
     * Builds a mixed list of Category headers, Channel entries and ListAdapter placeholder rows.
     * It has the side effect of replacing userChannels with a copy sorted by order.
     */
    public static ArrayList<Object> getUserChannelWithCategory(Context context) {
        ArrayList<Object> result = new ArrayList<Object>();
        String sTmp;
        Channel lTmpChannel;

        // Add scheduled channel recording
        lTmpChannel = ServerManager.getChannel(
                context,
                (String) Tools.getSharedPreferences(context,
                        "42", null));
        if (lTmpChannel != null) {
            sTmp = (String) Tools.getSharedPreferences(context,
                    "41",
                    null);
            if (sTmp != null) {
                long iCurrentDate, iLastDate;
                Date c = Calendar.getInstance().getTime();
                iCurrentDate = c.getTime();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                try {
                    iLastDate = sdf.parse(sTmp).getTime();

                    // A start still in the future puts a red header and the channel, retyped
                    // CHANNEL_SCHEDULE, at the top. A start now or in the past clears both
                    // preferences, so the entry shows only once more. On a parse failure nothing
                    // is added and the preferences are kept.
                    if (iCurrentDate - iLastDate < 0) {
                        Category cate = new Category(-1, "Scheduled on "
                                + sTmp);
                        cate.setColor(Color.RED);
                        result.add(cate);
                        lTmpChannel.setType(CHANNEL_SCHEDULE);
                        result.add(lTmpChannel);
                    } else {
                        Tools.removeSharedPreferences(context,
                                "41");
                        Tools.removeSharedPreferences(context,
                                "42");
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        result.add(new Category(-1, context.getString(R.string.my_channels)));
        if (userChannels == null || userChannels.isEmpty())
            result.add(new ListAdapter.AddOneStream(context
                    .getString(R.string.add_one_stream)));
        else {
            // Orders are sorted, then each slot takes the first channel with that order that is
            // not placed yet. For orders 2, 0, 1 the sorted array is 0, 1, 2, which yields the
            // channel with 0, then 1, then 2. The contains check keeps two channels with equal
            // order from filling the same slot.
            ArrayList<Channel> lResult = new ArrayList<Channel>();
            int iOddSize = userChannels.size();
            int[] iTmp = new int[iOddSize];
            int i = 0;
            for (Channel c : userChannels) {
                iTmp[i] = c.getOrder();
                lResult.add(null);
                i++;
            }

            Arrays.sort(iTmp);
            for (i = 0; i < iOddSize; i++) {
                for (Channel c : userChannels) {
                    if (iTmp[i] == c.getOrder() && !lResult.contains(c)) {
                        lResult.set(i, c);
                        break;
                    }
                }
            }

            // Replacing the static list means code holding the old reference keeps the unsorted
            // list.
            userChannels = lResult;
            result.addAll(lResult);
        }
        result.add(new Category(-1, context.getString(R.string.favorite_channels)));
        if (favChannels == null || favChannels.isEmpty())
            result.add(new ListAdapter.Text(context
                    .getString(R.string.no_fav_stream)));
        else
            result.addAll(favChannels);

        return result;
    }

    /**
     * Swaps the channel with its predecessor by adjusting order values only, without moving list
     * items. With the previous order 3 and this order 4, the previous becomes 4 and this becomes
     * 3, and the swap appears at the next sort in getUserChannelWithCategory. This expects
     * userChannels to be non-null. At index 0, or when the channel is absent (index -1), nothing
     * changes.
     */
    public static void moveUp(Context context, Channel c) {
        int iIndex = userChannels.indexOf(c);
        if (iIndex > 0) {
            userChannels.get(iIndex - 1).reduceOrder();
            c.increaseOrder();
        }
    }

    /**
     * Mirror of moveUp: the next channel's order drops by one and this one's rises by one, which
     * takes effect at the next sort. It expects userChannels to be non-null.
     */
    public static void moveDown(Context context, Channel c) {
        int iIndex = userChannels.indexOf(c);
        if (iIndex < userChannels.size() - 1) {
            userChannels.get(iIndex + 1).increaseOrder();
            c.reduceOrder();
        }
    }

    public static boolean isChannelsEmpty() {
        return (userChannels == null || userChannels.isEmpty())
                && (favChannels == null || favChannels.isEmpty());
    }

    /**
     * Lists are cleared before being dropped, so any other holder of the same list object also
     * sees it empty.
     */
    public static void clearChannels() {
        if (userChannels != null) {
            userChannels.clear();
            userChannels = null;
        }
        if (favChannels != null) {
            favChannels.clear();
            favChannels = null;
        }
        currentChannel = null;
    }

    public static boolean isLocalChannel() {
        return (currentChannel != null ? (currentChannel.type == Channel.CHANNEL_LOCAL)
                : false);
    }

    public static boolean isUMSChannel() {
        return (currentChannel != null && currentChannel.getUrl() != null && currentChannel
                .getUrl().startsWith("ums://"));
    }

    /**
     * Does nothing when favChannels has not been loaded. In that case even the favourite flag
     * stays unchanged, and duplicates (by equals) are not added twice.
     */
    public static void addFavChannel(Channel c) {
        if (favChannels != null && c != null) {
            c.setFavourite(true);
            if (!favChannels.contains(c))
                favChannels.add(c);
        }
    }

    public static void removeFavChannel(Channel c) {
        if (favChannels != null && c != null) {
            c.setFavourite(false);
            favChannels.remove(c);
        }
    }

    public static void getFavChannel(Context context) {
    }

    /**
     * Drops the channel from local, recording and playlist lists without updating playlist counts,
     * deleting thumbnails or touching saved favourites, unlike removeLocalChannel.
     */
    public static void removeErrorLocalChannel(Channel c) {
        if (c == null)
            return;
        if (localChannels != null)
            localChannels.remove(c);
        if (recordingChannels != null)
            recordingChannels.remove(c);
        if (Playlist.localPlaylists != null) {
            int iSize = Playlist.localPlaylists.size();
            for (int i = 0; i < iSize; i++) {
                Playlist playlist = Playlist.localPlaylists.get(i);
                ArrayList<Channel> lTmp = playlist.getChannels();
                if (lTmp != null)
                    lTmp.remove(c);
            }
        }
    }

    /**
     * Removes a local channel everywhere it is listed. For each playlist that held it, the
     * playlist count drops, its stored duration preference and thumbnail file are removed, and it
     * leaves local favourites. Emptied playlists are set to null inside the loop so indexes stay
     * valid, then all nulls are removed one per call.
     */
    public static void removeLocalChannel(Context context, Channel c) {
        if (c == null)
            return;
        if (localChannels != null)
            localChannels.remove(c);
        if (recordingChannels != null)
            recordingChannels.remove(c);
        if (Playlist.localPlaylists != null) {
            int iSize = Playlist.localPlaylists.size();
            for (int i = 0; i < iSize; i++) {
                Playlist playlist = Playlist.localPlaylists.get(i);
                ArrayList<Channel> lTmp = playlist.getChannels();
                if (lTmp != null && !lTmp.isEmpty()) {
                    if (lTmp.remove(c)) {
                        // empty playlists are marked and dropped after the loop
                        if (lTmp.isEmpty())
                            Playlist.localPlaylists.set(i, null);
                        else
                            playlist.setChannelNumber(playlist.getChannelNumber() - 1);
                        Tools.removeSharedPreferences(context,
                                "share_reference_duration", c.getUrl());
                        File file = new File(c.getThumbPath());
                        file.delete();
                        removeFavLocalChannel(context, c);
                    }
                }
            }
            // Each remove(null) removes a single null and returns true, so the loop runs until
            // none remain.
            while (Playlist.localPlaylists.remove(null))
                ;
        }
    }

    /**
     * Marks every given channel as favourite, then replaces the list contents while keeping the
     * same list object. A null argument leaves the state unchanged.
     */
    public static void setFavChannel(ArrayList<Channel> channels) {
        if (channels == null)
            return;
        for (Channel c : channels)
            c.setFavourite(true);
        if (favChannels == null)
            favChannels = new ArrayList<Channel>();
        favChannels.clear();
        favChannels.addAll(channels);
    }

    /**
     * Copies the entries into the existing list object, creating it if needed; null input is
     * ignored.
     */
    public static void setUserChannel(ArrayList<Channel> channels) {
        if (channels == null)
            return;
        if (userChannels == null)
            userChannels = new ArrayList<Channel>();
        userChannels.clear();
        userChannels.addAll(channels);
    }

    public static void deleteUserChannel(Channel c) {
        if (userChannels != null)
            userChannels.remove(c);
    }

    /**
     * Returns the same object it was given, marking it favourite when it equals a loaded
     * favourite. The flag is only ever set to true here, never cleared.
     */
    public static Object checkFavChannel(Object c) {
        if (c instanceof Channel && favChannels != null) {
            for (Channel favChannel : favChannels) {
                if (c.equals(favChannel)) {
                    ((Channel) c).setFavourite(true);
                    break;
                }
            }
        }
        return c;
    }

    public static void replaceFavChannel() {
    }

    /**
     * Writes each URL followed by a newline, so with URLs a and b the stored value is "a\nb\n". A
     * null list writes nothing, leaving the old value in place.
     */
    public static void saveFavLocalChannel(Context context) {
        if (favLocalChannels != null) {
            StringBuilder sb = new StringBuilder();
            for (Channel c : favLocalChannels)
                sb.append(c.getUrl() + "\n");
            Tools.setSharedPreferences(context, "7",
                    sb.toString());
        }
    }

    /**
     * Must run after localChannels is loaded, since only saved URLs that match a loaded local
     * channel are kept. Java's split drops the trailing empty piece left by saveFavLocalChannel.
     * The list is rebuilt from scratch on each call.
     */
    public static void getFavLocalChannel(Context context) {
        if (localChannels == null)
            return;

        String sTmp = (String) Tools.getSharedPreferences(context,
                "7", null);
        if (sTmp != null) {
            String sFavChannels[] = sTmp.split("\n");
            if (sFavChannels != null) {
                favLocalChannels = new ArrayList<Channel>();
                for (String s : sFavChannels) {
                    for (Channel c : localChannels) {
                        if (s.equals(c.getUrl())) {
                            c.setFavourite(true);
                            favLocalChannels.add(c);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Flags the given object and every equal entry in localChannels (equal meaning the same URL
     * for local channels), then saves the whole favourite list.
     */
    public static void addFavLocalChannel(Context context, Channel c) {
        if (c != null) {
            c.setFavourite(true);
            if (favLocalChannels == null)
                favLocalChannels = new ArrayList<Channel>();
            if (!favLocalChannels.contains(c))
                favLocalChannels.add(c);
            if (localChannels != null)
                for (Channel localChannel : localChannels)
                    if (localChannel.equals(c) == true)
                        localChannel.setFavourite(true);
            saveFavLocalChannel(context);
        }
    }

    /**
     * Does nothing when favLocalChannels was never created. Otherwise this clears the flag on the
     * given object and on equal local entries, then saves the updated favourite list.
     */
    public static void removeFavLocalChannel(Context context, Channel c) {
        if (c != null && favLocalChannels != null) {
            c.setFavourite(false);
            favLocalChannels.remove(c);

            if (localChannels != null) {
                for (Channel localChannel : localChannels)
                    if (localChannel.equals(c) == true)
                        localChannel.setFavourite(false);

            }
            saveFavLocalChannel(context);
        }
    }

    /**
     * The id is taken from the list size before adding: with 2 entries the new channel gets -3.
     * Its type is set to local before the contains check, so duplicates are detected by URL
     * through equals.
     */
    public static void addLocalChannel(Channel c) {
        if (c != null) {
            if (localChannels == null)
                localChannels = new ArrayList<Channel>();
            int iSize = localChannels.size();
            c.setChannelID(-(iSize + 1));
            c.setType(Channel.CHANNEL_LOCAL);
            if (!localChannels.contains(c))
                localChannels.add(c);
        }
    }

    /**
     * Searches the combined account and favourite list from getUserChannel by id, whatever the
     * type.
     */
    public static Channel getUserChannelWithId(int id) {
        ArrayList<Channel> channels = getUserChannel();
        if (channels != null) {
            Iterator<Channel> it = channels.iterator();
            Channel channel;
            while (it.hasNext()) {
                channel = it.next();
                if (channel.getChannelId() == id)
                    return channel;
            }
        }
        return null;
    }

    /**
     * Matches by case-insensitive substring of the name. It returns null for a null keyword, a
     * missing local list or no matches, never an empty list.
     */
    public static ArrayList<Channel> searchLocalChannel(String keyword) {
        ArrayList<Channel> channels = null;
        if (keyword == null)
            return channels;
        if (localChannels == null)
            return channels;

        channels = new ArrayList<Channel>();
        for (Channel channel : localChannels) {
            if (channel.getName().toLowerCase().contains(keyword.toLowerCase()))
                channels.add(channel);
        }
        if (channels.isEmpty())
            channels = null;
        return channels;
    }

    /**
     * @return the channelId
     */
    public int getChannelId() {
        return channelId;
    }

    /**
     * @param channelId the channelId to set
     */
    public void setChannelID(int channelId) {
        this.channelId = channelId;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * @return the imageUrl
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * @param imageUrl the imageUrl to set
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * @return the userId
     */
    public int getUserId() {
        return userId;
    }

    /**
     * @param userId the userId to set
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        // Null descriptions are shown as "..." instead of null; the field itself stays null.
        return description == null ? "..." : description;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        // A non-null URL is stored as returned by Utils.remakeUrl; null is stored as is.
        this.url = url != null ? Utils.remakeUrl(url) : url;
    }

    /**
     * @return the artistId
     */
    public int getArtistId() {
        return artistId;
    }

    /**
     * @param artistId the artistId to set
     */
    public void setArtistId(int artistId) {
        this.artistId = artistId;
    }

    /**
     * @return the likeCount
     */
    public int getLikeCount() {
        return likeCount;
    }

    /**
     * @param likeCount the likeCount to set
     */
    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    /**
     * @return the publishedDate
     */
    public String getPublishedDate() {
        return publishedDate;
    }

    /**
     * @param publishedDate the publishedDate to set
     */
    public void setPublishedDate(String publishedDate) {
        this.publishedDate = publishedDate;
    }

    /**
     * Formats the millisecond timestamp with an abbreviated month name, in the default locale,
     * between year and day.
     */
    public void setPublishedDate(long lastModified) {
        Date date = new Date(lastModified);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd");
        this.publishedDate = sdf.format(date);
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    @Override
    public boolean equals(Object other) {
        // Two local channels are equal only if their URLs match. Any other pair is compared by id,
        // so a local and a non-local channel with the same id count as equal.
        if (other instanceof Channel) {
            if (((Channel) other).type == Channel.CHANNEL_LOCAL
                    && this.type == Channel.CHANNEL_LOCAL) {
                // Calls getUrl on the other channel, so a local channel with a null URL on that
                // side would throw here.
                return ((Channel) other).getUrl().equals(this.url);
            }
            if (((Channel) other).getChannelId() == this.channelId) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the order
     */
    public int getOrder() {
        return order;
    }

    /**
     * @param order the order to set
     */
    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Decrements order, which moves the channel earlier in the ascending sort.
     */
    public void increaseOrder() {
        this.order--;
    }

    /**
     * Increments order, which moves the channel later in the ascending sort.
     */
    public void reduceOrder() {
        this.order++;
    }

    /**
     * @return the userName
     */
    public String getUserName() {
        return userName == null ? "..." : userName;
    }

    /**
     * @param userName the userName to set
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * @return the durationBySecond
     */
    public int getDurationBySecond() {
        return durationBySecond;
    }

    public String getDurationStr() {
        // -2 gives "Corrupt File", any other negative gives "--:--", and otherwise seconds are
        // turned into milliseconds for Utils.convertMS: 90 seconds is passed as 90000.
        return durationBySecond == -2 ? "Corrupt File" :
                (durationBySecond < 0 ? "--:--" : Utils.convertMS(durationBySecond * 1000));
    }

    /**
     * @param durationBySecond the durationBySecond to set
     */
    public void setDurationBySecond(int durationBySecond) {
        this.durationBySecond = durationBySecond;
    }

    /**
     * @return the viewByAll
     */
    public int getViewByAll() {
        return viewByAll;
    }

    /**
     * @param viewByAll the viewByAll to set
     */
    public void setViewByAll(int viewByAll) {
        this.viewByAll = viewByAll;
    }

    /**
     * @return the code
     */
    public String getCode() {
        return code == null ? "..." : code;
    }

    /**
     * @param code the code to set
     */
    public void setCode(String code) {
        this.code = code;
    }

    public void setThumb(Object data, int iWidth, int iHeight) {
    }

    /**
     * @return the widthThumb
     */
    public int getWidthThumb() {
        return widthThumb;
    }

    /**
     * @param widthThumb the widthThumb to set
     */
    public void setWidthThumb(int widthThumb) {
        this.widthThumb = widthThumb;
    }

    /**
     * @return the heightThumb
     */
    public int getHeightThumb() {
        return heightThumb;
    }

    /**
     * @param heightThumb the heightThumb to set
     */
    public void setHeightThumb(int heightThumb) {
        this.heightThumb = heightThumb;
    }

    /**
     * @return the status
     */
    public int isStatus() {
        return status;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * @return the privacy
     */
    public int getPrivacy() {
        return privacy;
    }

    /**
     * @param privacy the privacy to set
     */
    public void setPrivacy(int privacy) {
        this.privacy = privacy;
    }

    /**
     * @return the favourite
     */
    public boolean isFavourite() {
        return favourite;
    }

    /**
     * @param favourite the favourite to set
     */
    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    /**
     * False when no user is signed in; otherwise true when this channel's userId equals the
     * signed-in user's id.
     */
    public boolean isUserChannel() {
        return User.user != null && User.user.getUserId() == this.userId;
    }

    public String getLastOnline() {
        return lastOnline == null ? "..." : lastOnline;
    }

    public void setLastOnline(String lastOnline) {
        // The literal strings "NULL" and "null" are stored as null, so getLastOnline shows "..."
        // for them.
        if (lastOnline == null)
            this.lastOnline = null;
        else if (lastOnline.equals("NULL") || lastOnline.equals("null"))
            this.lastOnline = null;
        else
            this.lastOnline = lastOnline;
    }

    public String getThumbPath() {
        // Live channels are keyed by the MD5 of code and all other types by the MD5 of url, under
        // Constants.PATH_THUMB with a .png suffix.
        return type == Channel.CHANNEL_LIVE ? Constants.PATH_THUMB + Utils.md5(code) + ".png"
                : Constants.PATH_THUMB + Utils.md5(url) + ".png";
    }

    /**
     * Same path rule as getThumbPath uses for non-live channels, available without an instance.
     */
    public static String getThumbLocalVideoPath(String url) {
        return Constants.PATH_THUMB + Utils.md5(url) + ".png";
    }

    public static ArrayList<String> getUserChannelNameList() {
        ArrayList<String> alUserChannelName = new ArrayList<String>();
        if (userChannels != null) {
            for (Channel c : userChannels) {
                alUserChannelName.add(c.getName());
            }
        }

        return alUserChannelName;
    }

    /**
     * Compares names with equals on each entry, so an account channel with a null name would throw
     * here.
     */
    public static Channel getUserChannelWithName(String name) {
        if (userChannels == null)
            return null;

        Iterator<Channel> it = userChannels.iterator();
        Channel channel;
        while (it.hasNext()) {
            channel = it.next();
            if (channel.getName().equals(name))
                return channel;
        }

        return null;
    }

    /**
     * Returns null when no user is signed in. Otherwise the URL is the edge server plus code, with
     * credentials read from preferences. Type 0 sends the values under keys "1" and "2" with
     * Type=0, where only the first value is URI-encoded. Any other type sends the value under "28"
     * with Type=1.
     */
    public String getPublisherUrl(Context context) {
        String publisherUrl = null;
        if (User.user != null) {
            int type = User.user.getType();
            publisherUrl = ServerConfig.edgeServer + code;
            if (type == 0) {
                publisherUrl += "?Email="
                        + Uri.encode((String) Tools.getSharedPreferences(context,
                        "1", null))
                        + "&Password="
                        + Tools.getSharedPreferences(
                        context, "2",
                        null) + "&Type=" + type;
            } else {
                publisherUrl += "?FacebookId="
                        + Tools.getSharedPreferences(context,
                        "28", null)
                        + "&Type=1";
            }
        }

        return publisherUrl;
    }

    public String getPlaybackUrl(Context context) {
        return ServerConfig.edgeServer + code;
    }

    public static int getWidthThumb(Context context) {
        // Width is the 70 dp height scaled by 14/9 with integer division: if 70 dp were 140 px,
        // the width would be 1960 / 9 = 217 px.
        return DisplayUtils.dpToPixels(70) * 14 / 9;
    }

    public static int getBigWidthThumb() {
        return DisplayUtils.dpToPixels(100);
    }

    public static int getBigHeightThumb() {
        return DisplayUtils.dpToPixels(60);
    }

    public static int getHeightThumb(Context context) {
        return DisplayUtils.dpToPixels(70);
    }

    public String getSubtitlePath() {
        return subtitlePath;
    }

    public void setSubtitlePath(String subtitlePath) {
        this.subtitlePath = subtitlePath;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public boolean isbBroadcasting() {
        return bBroadcasting;
    }

    public void setbBroadcasting(boolean bBroadcasting) {
        this.bBroadcasting = bBroadcasting;
    }

    /**
     * Compares against getCode, which turns a null code into "...", so a null code never throws
     * here.
     */
    public static Channel getChannelByCode(String code) {
        if (userChannels == null)
            return null;

        for (Channel c : userChannels) {
            if (c.getCode().equals(code))
                return c;
        }
        return null;
    }

    public int getPreviewingState() {
        return previewingState;
    }

    public void setPreviewingState(int previewingState) {
        this.previewingState = previewingState;
    }

    @Override
    public int compareTo(Channel another) {
        return this.getOrder() > another.getOrder() ? 1
                : this.getOrder() == another.getOrder() ? 0 : -1;
    }

    /**
     * Local channels look first in the first playlist containing them, then in recordings; live
     * channels step only through favourites. The index wraps, so with 3 entries the next after
     * index 2 is index 0. It returns null when there is no current channel or it is in none of
     * these lists.
     */
    public static Channel getNextChannel() {
        Channel c = null;
        if (currentChannel != null) {
            if (currentChannel.getType() == Channel.CHANNEL_LOCAL) {
                int iIndex;
                if (Playlist.localPlaylists != null) {
                    ArrayList<Channel> lTmp;
                    for (Playlist playlist : Playlist.localPlaylists) {
                        lTmp = playlist.getChannels();
                        if (lTmp != null && lTmp.contains(currentChannel)) {
                            iIndex = lTmp.indexOf(currentChannel) + 1;
                            if (iIndex >= lTmp.size())
                                iIndex = 0;

                            return lTmp.get(iIndex);
                        }
                    }
                }
                if (recordingChannels != null) {
                    iIndex = recordingChannels.indexOf(currentChannel);
                    if (iIndex >= 0) {
                        iIndex++;
                        if (iIndex >= recordingChannels.size())
                            iIndex = 0;

                        c = recordingChannels.get(iIndex);
                    }
                }
            } else if (currentChannel.getType() == Channel.CHANNEL_LIVE) {
                if (favChannels != null && favChannels.contains(currentChannel)) {
                    int iIndex = favChannels.indexOf(currentChannel) + 1;
                    if (iIndex >= favChannels.size())
                        iIndex = 0;

                    c = favChannels.get(iIndex);
                }
            }
        }
        return c;
    }

    /**
     * Mirror of getNextChannel stepping backwards: with 3 entries the one before index 0 is index
     * 2. Playlists are checked before recordings, and live channels use favourites only.
     */
    public static Channel getBackChannel() {
        Channel c = null;
        if (currentChannel != null) {
            if (currentChannel.getType() == Channel.CHANNEL_LOCAL) {
                int iIndex;
                if (Playlist.localPlaylists != null) {
                    ArrayList<Channel> lTmp;
                    for (Playlist playlist : Playlist.localPlaylists) {
                        lTmp = playlist.getChannels();
                        if (lTmp != null && lTmp.contains(currentChannel)) {
                            iIndex = lTmp.indexOf(currentChannel) - 1;
                            if (iIndex < 0)
                                iIndex = lTmp.size() - 1;
                            return lTmp.get(iIndex);
                        }
                    }
                }
                if (recordingChannels != null) {
                    iIndex = recordingChannels.indexOf(currentChannel);
                    if (iIndex >= 0) {
                        iIndex--;
                        if (iIndex < 0)
                            iIndex = recordingChannels.size() - 1;

                        c = recordingChannels.get(iIndex);
                    }
                }
            } else if (currentChannel.getType() == Channel.CHANNEL_LIVE) {
                if (favChannels != null && favChannels.contains(currentChannel)) {
                    int iIndex = favChannels.indexOf(currentChannel) - 1;
                    if (iIndex < 0)
                        iIndex = favChannels.size() - 1;

                    c = favChannels.get(iIndex);
                }
            }
        }
        return c;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLocalHttpUrl() {
        return localHttpUrl;
    }

    public void setLocalHttpUrl(String localHttpUrl) {
        this.localHttpUrl = localHttpUrl;
    }

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    /**
     * Builds the server-style JSON with the id under "SongId" and the subtitle path under
     * "SubtilePath", keys any reader must match exactly. Favourite, order, duration and thumbnail
     * size are not written.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("Name", name);
        object.put("SongId", channelId);
        object.put("Type", type);
        object.put("UserId", userId);
        object.put("ViewByAll", viewByAll);
        object.put("ArtistName", artistName);
        object.put("Code", code);
        object.put("Description", description);
        object.put("ImageURL", imageUrl);
        object.put("URL", url);
        object.put("PublishedDate", publishedDate);
        object.put("UserName", userName);
        object.put("LastOnline", lastOnline);
        object.put("SubtilePath", subtitlePath);

        return object;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public void setMediaInfo(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }
}
