package com.bridalio.utils;

import android.content.Context;

import com.codebutler.android_websockets.WebSocketClient;
import com.bridalio.activity.MainActivity;
import com.bridalio.data.BroadcastingInfo;
import com.bridalio.data.Channel;
import com.bridalio.data.Chat;
import com.bridalio.data.Command;
import com.bridalio.data.Constants;
import com.bridalio.data.Device;
import com.bridalio.data.Global;
import com.bridalio.data.Message;
import com.bridalio.data.Packet;
import com.bridalio.data.Playlist;
import com.bridalio.data.ProVersionInfo;
import com.bridalio.data.ServerConfig;
import com.bridalio.data.User;
import com.bridalio.menudrawer.Category;
import com.bridalio.player.R;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerManager implements WebSocketClient.Listener {
	//json
	public static final String HOST = "http://edge.streamhost.example/livemedia/";
	public static final String HOST_SALES = "http://edge.streamhost.example/sales/";
	public static final String HOST_ADS = "http://edge.streamhost.example/ads/";

	//return
	public final static String RESULT_SUCCESS = "Success";
	public final static String RESULT_FAIL = "Failed";
	public final static String RESULT = "Result";
	public final static String REASON = "Reason";

	public static final int MAX_RESULT_CHANNEL = 20;
	
	
	
	
	//register
	public static String registerMDC(Context context, String nickName, String email, String password){
		String result = null;
		if(!Tools.checkInternetConnection(context)){
			result = context.getString(R.string.error_connection);
		}else{
			String path = HOST + "user/register_user.php?";
			
			int connTimeout = 120;
			int soTimeout = 120;
			//encode
			try {
				nickName = URLEncoder.encode(nickName, "UTF-8");
				email = URLEncoder.encode(email, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			path += "Nickname=" + nickName + "&Email=" + email + "&Password=" + Utils.md5(password) + "&Type=0";
			Log.i("Server path = " + path.substring(0, path.indexOf('?') + 1));
			Object temp = ConnectionManager.connectToServer(path, connTimeout, soTimeout);
			if (temp instanceof Integer) {
				result = "Http Error Code : " + (Integer) temp;
			} else {
				String strResult = (String) temp;
				if (strResult == null) {
					result = context.getString(R.string.error_connection); 
				} else {
					try {
						JSONObject jObj = new JSONObject(strResult);
						if (jObj.getString(RESULT).equals(RESULT_SUCCESS)) {
							result = RESULT_SUCCESS;
						} else {
							result = jObj.getString(REASON);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						result = context.getString(R.string.error_parse_json_obj);
					}
				}
			}
		}
		return result;
	}
	
	public static String registerFacebook(Context context, String id, String nickName){
		String result = null;
		if(!Tools.checkInternetConnection(context)){
			result = context.getString(R.string.error_connection); 
		}else{
			String path = HOST + "user/register_user.php?";
			//encode
			int connTimeout = 120;
			int soTimeout = 120;
			try {
				nickName = URLEncoder.encode(nickName, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			path += "Nickname=" + nickName + "&FacebookId=" + id + "&Type=1";
			Log.i("Server path = " + path);
			Object temp = ConnectionManager.connectToServer(path, connTimeout, soTimeout);
			if (temp instanceof Integer) {
				result = "Http Error Code : " + (Integer) temp;
			} else {
				String strResult = (String) temp;
				if (strResult == null) {
					result = context.getString(R.string.error_connection); 
				} else {
					try {
						JSONObject jObj = new JSONObject(strResult);
						if (jObj.getString(RESULT).equals(RESULT_SUCCESS)) {
							result = RESULT_SUCCESS;
						} else {
							result = jObj.getString(REASON);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						result = context.getString(R.string.error_parse_json_obj);
					}
				}
			}
		}

		return result;
	}
	
	public static Object loginMDC(Context context, String email, String passwordMd5){
		Object object = null;
		if(!Tools.checkInternetConnection(context)){
			object = context.getString(R.string.error_connection);
		}else{
			try {
				email = URLEncoder.encode(email, "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			String path = HOST + "user/login.php?";
			int connTimeout = 120;
			int soTimeout = 120;
			path += "Type=0&Email=" + email + "&Password=" + passwordMd5;
			
			Log.i("Server path = " + path.substring(0, path.indexOf('?') + 1));
			Object temp = ConnectionManager.connectToServer(path, connTimeout, soTimeout);
			if (temp instanceof Integer) {
				object =  "Http Error Code : " + (Integer) temp;
			} else {
				String strResult = (String) temp;
				if (strResult == null) {
					object = context.getString(R.string.error_connection);
				} else {
					JSONObject jsonObj;
					try {
						jsonObj = new JSONObject(strResult);
						if (jsonObj.getString(RESULT).equals(RESULT_SUCCESS)) {
							User user = ServerManager.userFromJSONObj(context, new JSONObject(jsonObj.getString("User")));
							if(user == null){
								object = context.getString(R.string.error_parse_json_obj);
							}else{
								object = user;
							}
						} else {
							object = jsonObj.getString(REASON);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						object = context.getString(R.string.error_parse_json_obj);
					}
				}
			}
		}
		return object;
	}

	public static Object loginFacebook(Context context, String facebookId){
		Object object = null;
		if(!Tools.checkInternetConnection(context)){
			object = context.getString(R.string.error_connection);
		}else{
			String path = HOST + "user/login.php?";
			int connTimeout = 120;
			int soTimeout = 120;
			path += "Type=1&FacebookId=" + facebookId;
			
			Log.i("Server path = " + path);
			Object temp = ConnectionManager.connectToServer(path, connTimeout, soTimeout);
			if (temp instanceof Integer) {
				object =  "Http Error Code : " + (Integer) temp;
			} else {
				String strResult = (String) temp;
				if (strResult == null) {
					object = context.getString(R.string.error_connection);
				} else {
					JSONObject jsonObj;
					try {
						jsonObj = new JSONObject(strResult);
						if (jsonObj.getString(RESULT).equals(RESULT_SUCCESS)) {
							User user = ServerManager.userFromJSONObj(context, new JSONObject(jsonObj.getString("User")));
							if(user == null){
								object = context.getString(R.string.error_parse_json_obj);
							}else{
								object = user;
							}
						} else {
							object = jsonObj.getString(REASON);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						object = context.getString(R.string.error_parse_json_obj);
					}
				}
			}
		}
		return object;
	}

	public static Object getChannelsByPlaylist(Context context, int playlistId, int startIndex, int maxResult){
		Log.i("StartIndex = " + startIndex);
		Object result = null;
		if(!Tools.checkInternetConnection(context)){
			result = context.getString(R.string.error_connection);
		}else{
			String path = HOST + "channel/get_channels_by_playlist.php?";
			int connTimeout = 300;
			int soTimeout = 300;
			path += "PlaylistId=" + playlistId + "&StartIndex=" + startIndex + "&MaxResult=" + (maxResult);

			Log.i("Server path = " + path);
			Object temp = ConnectionManager.connectToServer(path, connTimeout, soTimeout);
			if (temp instanceof Integer) {
				result =  "Http Error Code : " + (Integer) temp;
			} else {
				String sJson = (String) temp;
				if (sJson == null) {
					result = context.getString(R.string.error_connection);
				} else {
					Log.i("Server Response = " + sJson);
					try {
						JSONObject jObj = new JSONObject(sJson);
						if (jObj.getString(RESULT).equals(RESULT_SUCCESS)) {
							result = getChannels(context, jObj.getString("Songs"));
						} else {
							result = jObj.getString(REASON);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						result = context.getString(R.string.error_parse_json_obj);
					}
				}
			}
		}
		return result;
	}
	
	public static Object addChannel(Context context, String name, String des, String url, int privacy, int type, String language){
		Object result = null;
		if(User.user == null){
			result = context.getString(R.string.error_login_request);
		}else if(!Tools.checkInternetConnection(context)){
			result = context.getString(R.string.error_connection);
		}else{
			String path = HOST + "channel/add_channel.php?";
			int connTimeout = 120;
			int soTimeout = 120;
			Log.i("Server path = " + path);
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("Privacy", String.valueOf(privacy)));
			params.add(new BasicNameValuePair("Name", name));
			params.add(new BasicNameValuePair("Description", des));
			params.add(new BasicNameValuePair("URL", url));
			params.add(new BasicNameValuePair("UserId", String.valueOf(User.user.getUserId())));
			params.add(new BasicNameValuePair("Token", User.user.getToken()));
			params.add(new BasicNameValuePair("Type", String.valueOf(type)));
			params.add(new BasicNameValuePair("Language", language));
			Object temp = ConnectionManager.connectToServer(path, params, connTimeout, soTimeout);
			if (temp instanceof Integer) {
				result =  "Http Error Code : " + (Integer) temp;
			} else {
				String sJson = (String) temp;
				if (sJson == null) {
					result = context.getString(R.string.error_connection);
				} else {
					Log.i("Server Response = " + sJson);
					try {
						JSONObject jObj = new JSONObject(sJson);
						if (jObj.getString(RESULT).equals(RESULT_SUCCESS)) {
							Channel channel = new Channel();
							channel.setName(name);
							channel.setDescription(des);
							channel.setUrl(url);
							channel.setType(type);
							
							if(jObj.has("Code")){
								String code = jObj.getString("Code");
								channel.setCode(code);
								
								if(type == 1){
									channel.setUrl(ServerConfig.edgeServer + code);
								}
							}
							
							if(jObj.has("ChannelId")){
								channel.setChannelID(jObj.getInt("ChannelId"));
							}
							result = channel;
						} else {
							result = jObj.getString(REASON);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						result = context.getString(R.string.error_parse_json_obj);
					}
				}
			}
		}

		return result;
	}
	
	public static Object updateChannel(Context context, String name, String des, String url, int privacy, int channelId, String language){
		String result = null;
		if(User.user == null){
			result = context.getString(R.string.error_login_request);
		}else if(!Tools.checkInternetConnection(context)){
			result = context.getString(R.string.error_connection);
		}else{
			String path = HOST + "channel/update_channel.php";
			int connTimeout = 120;
			int soTimeout = 120;
			Log.i("Server path = " + path);
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("Privacy", String.valueOf(privacy)));
			params.add(new BasicNameValuePair("Name", name));
			params.add(new BasicNameValuePair("Description", des));
			params.add(new BasicNameValuePair("URL", url));
			params.add(new BasicNameValuePair("UserId", String.valueOf(User.user.getUserId())));
			params.add(new BasicNameValuePair("Token", User.user.getToken()));
			params.add(new BasicNameValuePair("ChannelId", String.valueOf(channelId)));
			params.add(new BasicNameValuePair("Language", language));
			Object temp = ConnectionManager.connectToServer(path, params, connTimeout, soTimeout);
			if (temp instanceof Integer) {
				result = "Http Error Code : " + (Integer) temp;
			} else {
				String sJson = (String) temp;
				if (sJson == null) {
					result = context.getString(R.string.error_connection);
				} else {
					Log.i("Server Response = " + sJson);
					try {
						JSONObject jObj = new JSONObject(sJson);
						if (jObj.getString(RESULT).equals(RESULT_SUCCESS)) {
						} else {
							result = jObj.getString(REASON);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						result = context.getString(R.string.error_parse_json_obj);
					}
				}
			}
		}

		return result;
	}

	public static Object deleteChannel(Context context, int channelId){
		String result = null;
		if(User.user == null){
			result = context.getString(R.string.error_login_request);
		}else if(!Tools.checkInternetConnection(context)){
			result = context.getString(R.string.error_connection);
		}else{
			String path = HOST + "channel/delete_channel.php?";
			int connTimeout = 120;
			int soTimeout = 120;
			path += "UserId=" + User.user.getUserId()  + "&Token=" + User.user.getToken() + "&ChannelId=" + channelId; 

			Log.i("Server path = " + path.substring(0, path.indexOf('?') + 1));
			Object temp = ConnectionManager.connectToServer(path, connTimeout, soTimeout);
			if (temp instanceof Integer) {
				result = "Http Error Code : " + (Integer) temp;
			} else {
				String sJson = (String) temp;
				if (sJson == null) {
					result = context.getString(R.string.error_connection); 
				} else {
					Log.i("Server Response = " + sJson);
					try {
						JSONObject jObj = new JSONObject(sJson);
						if (jObj.getString(RESULT).equals(RESULT_SUCCESS)) {
						} else {
							result = jObj.getString(REASON);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						result = context.getString(R.string.error_parse_json_obj);
					}
				}
			}
		}

		return result;
	}
	
	public static Object likeChannel(Context context, int channelId, boolean like){
		String result = null;
		if(User.user == null){
			result = context.getString(R.string.error_login_request);
		}else if(!Tools.checkInternetConnection(context)){
			result = context.getString(R.string.error_connection);
		}else{
			String path = HOST + "channel/like_channel.php?";
			int connTimeout = 120;
			int soTimeout = 120;
			path += "UserId=" + User.user.getUserId()  + "&Token=" + User.user.getToken() + "&SongId=" + channelId + "&Like=" + (like ? 1 : 0); 

			Log.i("Server path = " + path.substring(0, path.indexOf('?') + 1));
			Object temp = ConnectionManager.connectToServer(path, connTimeout, soTimeout);
			if (temp instanceof Integer) {
				result = "Http Error Code : " + (Integer) temp;
			} else {
				String sJson = (String) temp;
				if (sJson == null) {
					result = context.getString(R.string.error_connection); 
				} else {
					Log.i("Server Response = " + sJson);
					try {
						JSONObject jObj = new JSONObject(sJson);
						if (jObj.getString(RESULT).equals(RESULT_SUCCESS)) {
						} else {
							result = jObj.getString(REASON);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						result = context.getString(R.string.error_parse_json_obj);
					}
				}
			}
		}
		return result;
	}

	public static Object getUserInfo(Context context, int targetId){
		Object object = "Get infomation failed. Try again!";
		if(!Tools.checkInternetConnection(context)){
			object = context.getString(R.string.error_connection);
		}else{
			String path = HOST + "user/get_user.php?TargetId=" + targetId;
			
			int connTimeout = 120;
			int soTimeout = 120;
			Log.i("Server path = " + path);
			Object temp = ConnectionManager.connectToServer(path, connTimeout, soTimeout);
			if (temp instanceof Integer) {
				object =  "Http Error Code : " + (Integer) temp;
			} else {
				String sJson = (String) temp;
				if (sJson == null) {
					object = context.getString(R.string.error_connection);
				} else {
					try {
						JSONObject jObj = new JSONObject(sJson);
						if (jObj.getString(RESULT).equals(RESULT_SUCCESS)) {
							if (jObj.has("User")) {
								object = ServerManager.userFromJSONObj(context, new JSONObject(jObj.getString("User")));
							}
						} else {
							object = jObj.getString(REASON);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						object = context.getString(R.string.error_parse_json_obj);
					}
				}
			}
		}
		return object;
	}

	public static User userFromJSONObj(Context context, JSONObject obj){
		User user = null;
		if(obj != null){
			try {
				user = new User();
				if(obj.has("UserId")){
					user.setUserId(obj.getInt("UserId"));
				}
				if(obj.has("UserName")){
					user.setNickName(obj.getString("UserName"));
				}
				if(obj.has("Nickname")){
					user.setNickName(obj.getString("Nickname"));
				}
				if(obj.has("Fullname")){
					user.setFullName(obj.getString("Fullname"));
				}
				if(obj.has("Email")){
					user.setEmail(obj.getString("Email"));
				}
				if(obj.has("Avatar")){
					user.setAvatarUrl(obj.getString("Avatar"));
				}
				if(obj.has("FacebookId")){
					user.setFacebookId(obj.getString("FacebookId"));
				}
				if(obj.has("Phone")){
					user.setPhone(obj.getString("Phone"));
				}
				if(obj.has("YouTubeId")){
					user.setYoutubeId(obj.getString("YouTubeId"));
				}
				if(obj.has("Type")){
					user.setType(obj.getInt("Type"));
				}
				if(obj.has("Status")){
					user.setStatus(obj.getInt("Status"));
				}
				if(obj.has("StatusMessage")){
					user.setStatusMessage(obj.getString("StatusMessage"));
				}
				if(obj.has("Birthday")){
					user.setBirthday(obj.getString("Birthday"));
				}
				if(obj.has("Sex")){
					user.setSex(obj.getString("Sex"));
				}
				if(obj.has("NowPlayingSongId")){
					user.setNowPlayingSongId(obj.getString("NowPlayingSongId"));
				}
				if(obj.has("NowPlayingPlaylistId")){
					user.setNowPlayingPlaylistId(obj.getString("NowPlayingPlaylistId"));
				}
				if(obj.has("NowPlayingTime")){
					user.setNowPlayingTime(obj.getString("NowPlayingTime"));
				}
				if(obj.has("Token")){
					user.setToken(obj.getString("Token"));
				}
				if(obj.has("PlaylistNumber")){
					user.setPlaylistNumber(obj.getInt("PlaylistNumber"));
				}
				if(obj.has("FriendNumber")){
					user.setFriendNumber(obj.getInt("FriendNumber"));
				}
				if(obj.has("PinnedPlaylistNumber")){
					user.setPinnedPlaylistNumber(obj.getInt("PinnedPlaylistNumber"));
				}
				if(obj.has("Role")){
					user.setRole(obj.getInt("Role"));
				}
				if(obj.has("Password")){
					user.setPassword(obj.getString("Password"));
				}
				if(obj.has("ChannelNumber")){
					user.setChannelNumber(obj.getInt("ChannelNumber"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				user = null;
			}
		}
		return user;
	}

	public static Object getChannelById(Context context, String channelId){
		Object result = null;
		if(!Tools.checkInternetConnection(context)){
			result = context.getString(R.string.error_connection);
		}else{
			String path = HOST + "channel/get_channel_by_id.php?";
			int connTimeout = 300;
			int soTimeout = 300;
			path += "ChannelId=" + channelId;
			Log.i("Server path = " + path);
			Object temp = ConnectionManager.connectToServer(path, connTimeout, soTimeout);
			if (temp instanceof Integer) {
				result = "Http Error Code : " + (Integer) temp;
			} else {
				String sJson = (String) temp;
				if (sJson == null) {
					result = context.getString(R.string.error_connection);
				} else {
					Log.i("Server Response = " + sJson);
					try {
						JSONObject jObj = new JSONObject(sJson);
						if (jObj.getString(RESULT).equals(RESULT_SUCCESS)) {
							result = getChannel(context, jObj.getString("Channel"));
						} else {
							result = jObj.getString(REASON);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						result = context.getString(R.string.error_parse_json_obj);
					}
				}
			}
		}
		return result;
	}

	public static Object getChannelOfOtherUser(Context context, int targetId, int startIndex, int maxResult){
		Object result = null;
		if(!Tools.checkInternetConnection(context)){
			result = context.getString(R.string.error_connection);
		}else{
			String path = HOST + "channel/get_channels_of_user.php?";
			int connTimeout = 300;
			int soTimeout = 300;
			path += "TargetId=" + targetId + "&StartIndex=" + startIndex + "&MaxResult=" + maxResult;
	
			Log.i("Server path = " + path);
			Object temp = ConnectionManager.connectToServer(path, connTimeout, soTimeout);
			if (temp instanceof Integer) {
				result = "Http Error Code : " + (Integer) temp;
			} else {
				String sJson = (String) temp;
				if (sJson == null) {
					result = context.getString(R.string.error_connection);
				} else {
					Log.i("Server Response = " + sJson);
					try {
						JSONObject jObj = new JSONObject(sJson);
						if (jObj.getString(RESULT).equals(RESULT_SUCCESS)) {
							if(jObj.has("UserChannels")){
								result = getChannels(context, jObj.getString("UserChannels"));
							}else{
								result = RESULT_FAIL;
							}
						} else {
							result = jObj.getString(REASON);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						result = context.getString(R.string.error_parse_json_obj);
					}
				}
			}
		}
		return result;
	}

	public static Object getChannelsByUser(Context context, int userId, String token, int TargetId, int lastLoginId){
		Object result = null;
		if(!Tools.checkInternetConnection(context)){
			result = context.getString(R.string.error_connection);
		}else{
			String path = HOST + "channel/get_channels.php?";
			int connTimeout = 300;
			int soTimeout = 300;
			path += "UserId=" + userId + "&Token=" + token + "&TargetId=" + TargetId + "&RecentId=" + lastLoginId;
			
			Log.i("Server path = " + path.substring(0, path.indexOf('?') + 1));
			Object temp = ConnectionManager.connectToServer(path, connTimeout, soTimeout);
			if (temp instanceof Integer) {
				result =  "Http Error Code : " + (Integer) temp;
			} else {
				String sJson = (String) temp;
				if (sJson == null) {
					result = context.getString(R.string.error_connection); 
				} else {
					Log.i("Server Response = " + sJson);
					try {
						JSONObject jObj = new JSONObject(sJson);
						if (jObj.getString(RESULT).equals(RESULT_SUCCESS)) {
							if (jObj.has("UserChannels")) {
								Channel.setUserChannel(getChannels(context, jObj.getString("UserChannels")));
							}
							if (jObj.has("FavChannels")) {
								Channel.setFavChannel(getChannels(context, jObj.getString("FavChannels")));
							}
							result = 0;
						} else {
							result = jObj.getString(REASON);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						result = context.getString(R.string.error_parse_json_obj);
					}
				}
			}
		}
		return result;
	}

	public static Object search(Context context, String keyword, int type, int startIndex, int maxResult){
		Log.i("startIndex = " + startIndex);
		Object result = null;
		if(!Tools.checkInternetConnection(context)){
			result = context.getString(R.string.error_connection);
		}else if(Device.deviceVendor.equals("google")){
			if(User.user == null){
				result = "Please Login";
			}else{
				ArrayList<Channel> channels = new ArrayList<Channel>();
				if(Channel.favChannels != null){
					for(Channel channel : Channel.favChannels){
						if(channel.getName().toLowerCase().contains(keyword.toLowerCase())){
							channels.add(channel);
						}
					}
				}
				if(Channel.userChannels != null){
					for(Channel channel : Channel.userChannels){
						if(channel.getName().toLowerCase().contains(keyword.toLowerCase())){
							channels.add(channel);
						}
					}
				}
				if(channels.isEmpty()){
					result = "No Stream";
				}else{
					result = channels;
				}
			}
		}else{
			String path = HOST + "channel/search_channels.php?";
			int connTimeout = 300;
			int soTimeout = 300;

			//encode
			try {
				keyword = URLEncoder.encode(keyword, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			path += "Name=" + keyword + "&StartIndex=" + startIndex + "&MaxResult=" + maxResult + "&Type=" + type;

			Log.i("Server path = " + path);
			Object temp = ConnectionManager.connectToServer(path, connTimeout, soTimeout);
			if (temp instanceof Integer) {
				result = "Http Error Code : " + (Integer) temp;
			} else {
				String sJson = (String) temp;
				if (sJson == null) {
					result = context.getString(R.string.error_connection); 
				} else {
					Log.i("Server Response = " + sJson);
					try {
						JSONObject jObj = new JSONObject(sJson);
						String result_sever = jObj.getString(RESULT);
						if (result_sever.equals(RESULT_SUCCESS)) {
							ArrayList<Object> channels = new ArrayList<Object>();
							ArrayList<Channel> c;
							if(jObj.has("Channels")){
								c = getChannels(context, jObj.getString("Channels"));
								if(type == 0){
									channels.add(new Category(-1, "Channels"));
									if(c == null || c.isEmpty()){
										channels.add(new ListAdapter.ShowMore("No result"));
									}else{
										channels.addAll(c);
										if(c.size() >= 5){
											channels.add(new ListAdapter.ShowMore("More channels"));
										}
									}
								}else{
									if(c != null){
										channels.addAll(c);
									}
								}
							}
							if(jObj.has("Broadcasts")){
								c = getChannels(context, jObj.getString("Broadcasts"));
								if(type == 0){
									channels.add(new Category(-1, "Broadcasts"));
									if(c == null || c.isEmpty()){
										channels.add(new ListAdapter.ShowMore("No result"));
									}else{
										channels.addAll(c);
										if(c.size() >= 5){
											channels.add(new ListAdapter.ShowMore("More broadcasts"));
										}
									}
								}else{
									if(c != null){
										channels.addAll(c);
									}
								}
							}
							if(jObj.has("Playlists")){
								ArrayList<Playlist> playlists = new ArrayList<Playlist>();
								JSONArray jArray = new JSONArray(jObj.getString("Playlists"));
								int size = jArray.length();
								for (int i = 0; i < size; i++) {
									JSONObject obj = jArray.getJSONObject(i);
									Playlist playlist = getPlaylist(context, obj);
									if(playlist != null){
										playlists.add(playlist);
									}
								}
								if(type == 0){
									channels.add(new Category(-1, "Playlists"));
									if(playlists.isEmpty()){
										channels.add(new ListAdapter.ShowMore("No result"));
									}else{
										channels.addAll(playlists);
										if(playlists.size() >= 5){
											channels.add(new ListAdapter.ShowMore("More playlists"));
										}
									}
								}else{
									channels.addAll(playlists);
								}
							}
								
							if(jObj.has("Codes")){
								c = getChannels(context, jObj.getString("Codes"));
								if(type == 0){
									channels.add(new Category(-1, "Channels by code"));
									if(c == null || c.isEmpty()){
										channels.add(new ListAdapter.ShowMore("No result"));
									}else{
										channels.addAll(c);
										if(c.size() >= 5){
											channels.add(new ListAdapter.ShowMore("More channels by code"));
										}
									}
								}else{
									if(c != null){
										channels.addAll(c);
									}
								}
							}
							result = channels;
						} else {
							result = jObj.getString(REASON);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						result = context.getString(R.string.error_parse_json_obj);
					}
				}
			}
		}
		return result;
	}
	
	public static Channel getChannel(Context context, String infoString) {
		Channel channel = null;
		if (infoString != null) {
			try {
				JSONObject object = new JSONObject(infoString);
				channel = getChannel(context, object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return channel;
	}

	public static Channel getChannel(Context context, JSONObject obj){
		Channel channel = new Channel();
		try {
			if(obj.has("SongId")){
				channel.setChannelID(obj.getInt("SongId"));
			}
			if(obj.has("Name")){
				channel.setName(obj.getString("Name"));
			}
			if(obj.has("ImageURL")){
				channel.setImageUrl(obj.getString("ImageURL"));
			}
			if(obj.has("UserId")){
				channel.setUserId(obj.getInt("UserId"));
			}
			if(obj.has("Description")){
				channel.setDescription(obj.getString("Description"));
			}
			if(obj.has("URL")){
				channel.setUrl(obj.getString("URL"));
			}
			if(obj.has("ArtistId")){
				channel.setArtistId(obj.getInt("ArtistId"));
			}
			if(obj.has("LikeCount")){
				channel.setLikeCount(obj.getInt("LikeCount"));
			}
			if(obj.has("PublishedDate")){
				channel.setPublishedDate(obj.getString("PublishedDate"));
			}
			if(obj.has("ArtistName")){
				channel.setArtistName(obj.getString("ArtistName"));
			}
			if(obj.has("Order")){
				channel.setOrder(obj.getInt("Order"));
			}
			if(obj.has("ViewByAll")){
				channel.setViewByAll(obj.getInt("ViewByAll"));
			}
			if(obj.has("UserName")){
				channel.setUserName(obj.getString("UserName"));
			}
			if(obj.has("Privacy")){
				channel.setPrivacy(obj.getInt("Privacy"));
			}
			if(obj.has("Code")){
				channel.setCode(obj.getString("Code"));
			}
			if(obj.has("LastOnline")){
				channel.setLastOnline(obj.getString("LastOnline"));
			}
			if(obj.has("order")){
				channel.setOrder(obj.getInt("order"));
			}
			if(obj.has("Type")){
				int type = obj.getInt("Type");
				if(type == 1){
					channel.setbBroadcasting(true);
				}
			}
			if(obj.has("Language")){
				channel.setLanguage(obj.getString("Language"));
			}
			if(obj.has("SubtilePath")){
				channel.setSubtitlePath(obj.getString("SubtilePath"));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			channel = null;
		}
		return channel;
	}

	private static ArrayList<Channel> getChannels(Context context, String infoString) {
		ArrayList<Channel> list = null;
		if (infoString != null) {
			try {
				JSONArray jArray = new JSONArray(infoString);
				int size = jArray.length();
				list = new ArrayList<Channel>();
				Channel channel;
				for (int i = 0; i < size; i++) {
					try {
						JSONObject obj = jArray.getJSONObject(i);
						channel = getChannel(context, obj);
						if (channel != null) {
							list.add(channel);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	private static ArrayList<Channel> getChannels(Context context, JSONArray jArray){
		ArrayList<Channel> list = null;
		if (jArray != null) {
			int size = jArray.length();
			list = new ArrayList<Channel>();
			Channel channel;
			for (int i = 0; i < size; i++) {
				try {
					JSONObject obj = jArray.getJSONObject(i);
					channel = getChannel(context, obj);
					if (channel != null) {
						list.add(channel);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}
		return list;
	}

	private static Playlist getPlaylist(Context context, String json){
		Playlist playlist = null;
		if (json != null) {
			try {
				JSONObject jsonObj = new JSONObject(json);
				playlist = getPlaylist(context, jsonObj);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return playlist;
	}

	private static Playlist getPlaylist(Context context, JSONObject jsonObj){
		Playlist playlist = null;
		if (jsonObj != null) {
			try {
				playlist = new Playlist();
				if(jsonObj.has("UserId")){
					playlist.setUserId(jsonObj.getInt("UserId"));
				}
				if(jsonObj.has("ArtistId")){
					playlist.setAritistId(jsonObj.getInt("ArtistId"));
				}
				if(jsonObj.has("PlaylistId")){
					playlist.setPlaylistId(jsonObj.getInt("PlaylistId"));
				}
				if(jsonObj.has("LikeCount")){
					playlist.setLikeCount(jsonObj.getInt("LikeCount"));
				}
				if(jsonObj.has("Thumbnail")){
					playlist.setThumbnail(jsonObj.getString("Thumbnail"));
				}
				if(jsonObj.has("ViewAllTime")){
					playlist.setViewAllTime(jsonObj.getInt("ViewAllTime"));
				}
				if(jsonObj.has("Privacy")){
					playlist.setPrivacy(jsonObj.getInt("Privacy"));
				}
				if(jsonObj.has("CountryCode")){
					playlist.setCountryCode(jsonObj.getString("CountryCode"));
				}
				if(jsonObj.has("Description")){
					playlist.setDescription(jsonObj.getString("Description"));
				}
				if(jsonObj.has("Name")){
					playlist.setName(jsonObj.getString("Name"));
				}
				if(jsonObj.has("URL")){
					playlist.setUrl(jsonObj.getString("URL"));
				}
				if(jsonObj.has("PublishedDate")){
					playlist.setPublishedDate(jsonObj.getString("PublishedDate"));
				}
				if(jsonObj.has("ChannelNumber")){
					playlist.setChannelNumber(jsonObj.getInt("ChannelNumber"));
				}
				if(jsonObj.has("UserName")){
					playlist.setUserName(jsonObj.getString("UserName"));
				}
				if(jsonObj.has("CountByWeek")){
					playlist.setViewThisWeek(jsonObj.getInt("CountByWeek"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				playlist = null;
			}
		}
		return playlist;
	}
	
	public static void updateViewingChannel(Context context, int channelId, int online){
		if(Tools.checkInternetConnection(context)){
			String path = HOST + "channel/update_viewing_channel.php?";
			int connTimeout = 120;
			int soTimeout = 120;
			path += "SongId=" + channelId + "&Online=" + online + "&MD5OfAndroidId=" + AndroidId.md5OfAndroidId(context);

			Log.i("Server path = " + path);
			Object temp = ConnectionManager.connectToServer(path, connTimeout, soTimeout);
			Log.i("json = " + temp);
		}
	}

	//update ads
	public static void updateAdsTracking(Context context){
		if(Tools.checkInternetConnection(context)){
			String path = HOST_ADS + "update_ads_tracking.php";
			int connTimeout = 120;
			int soTimeout = 120;
			
			String sError = "";
			String sClick = "";
			String sType = "";
			String sRequest = "";
			String sReceiver = "";
			
			for (String type : AdsManager.ADS_TYPE) {
				sType += type + " ";
				sError += String.valueOf(AdsManager.adsErrors.get(type)) + " "; 
				sClick += String.valueOf(AdsManager.adsClicks.get(type)) + " "; 
				sRequest += String.valueOf(AdsManager.adsRequests.get(type)) + " "; 
				sReceiver += String.valueOf(AdsManager.adsReceivers.get(type)) + " "; 
			}
			sType = sType.trim();
			sError = sError.trim();
			sClick = sClick.trim();
			sRequest = sRequest.trim();
			sReceiver = sReceiver.trim();
			
			sType = sType.replaceAll(" ", "_");
			sError = sError.replaceAll(" ", "_");
			sClick = sClick.replaceAll(" ", "_");
			sRequest = sRequest.replaceAll(" ", "_");
			sReceiver = sReceiver.replaceAll(" ", "_");
			
			Log.i("Type="+sType);
			Log.i("Click="+sClick);
			Log.i("Receiver="+sReceiver);
			Log.i("Request="+sRequest);
			Log.i("Error="+sError);
			
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("Type", sType));
			params.add(new BasicNameValuePair("ApplicationId", "Live Media Player"));
			params.add(new BasicNameValuePair("Error", sError));
			params.add(new BasicNameValuePair("Click", sClick));
			params.add(new BasicNameValuePair("Request", sRequest));
			params.add(new BasicNameValuePair("Receiver", sReceiver));
			Log.i("Server path = " + path);
			Object temp = ConnectionManager.connectToServer(path, params, connTimeout, soTimeout);
			Log.i("json = " + temp);
		}
	}
	
	//update OrderChannel
	public static void updateOrderChannel(Context context, ArrayList<Channel> userChannels){
		if(User.user == null){return;}
	
		if(Tools.checkInternetConnection(context)){
			if(userChannels == null || userChannels.isEmpty()){
				return;
			}
			String NewOrder = "";
			for(Channel channel : userChannels){
				NewOrder += channel.getChannelId() + "-";
			}
			NewOrder = NewOrder.substring(0, NewOrder.length() - 1);
		
			String path = HOST + "channel/update_channel_order.php?";
			int connTimeout = 120;
			int soTimeout = 120;
			path += "UserId=" + User.user.getUserId() + "&Token=" + User.user.getToken() + "&NewOrder=" + NewOrder;
		
			Log.i("Server path = " + path.substring(0, path.indexOf('?') + 1));
			Object temp = ConnectionManager.connectToServer(path, connTimeout, soTimeout);
			Log.i("json = " + temp);
		}
	}
	
	//config
	public static boolean getConfig(Context context){
		boolean success = false;
		Log.i("get Config");
		if(Tools.checkInternetConnection(context)){
			int deviceVendor = 0;
			//Setting about device
			if(Device.deviceVendor.equals("amazon")){
				 deviceVendor = 1;
			}else if(Device.deviceVendor.equals("samsung")){
				 deviceVendor = 2;
			}else if(Device.deviceVendor.equals("mdc")){
				 deviceVendor = 3;
			}
			String path = Constants.PATH_CONFIG_SERVER + "?app_id=" + Device.packageName 
					+ "&type_device=" + deviceVendor + "&version=" + Global.VERSION_NAME + "&hashofimei=" + Utils.md5(Utils.getImei_AndroidId(context));
			
			Log.i("getting config path = " + path);
			Object temp = ConnectionManager.connectToServer(path, -1, -1);
			if (temp instanceof Integer) {
				Log.i("Http Error Code : " + (Integer) temp);
			} else {
				String json = (String) temp;
				if(json == null){
					//fall back to the cached config
					json = (String) Tools.getSharedPreferences(context, "47", null);
				}else{
					Tools.setSharedPreferences(context, "47", json);
				}
				
				if(json != null){
					try {
						json = new JSONObject(json).getString("config");
						if(json != null){
							JSONObject jObj = new JSONObject(json);
							//ads
							if(jObj.has("ads")){
								AdsManager.adsController = jObj.getInt("ads");
							}
							if(jObj.has("ads_order") && jObj.has("ads_ids")){
								AdsManager.setAdsType(jObj.getString("ads_order"), jObj.getString("ads_ids"));
							}
							if(jObj.has("ads_delay")){
								AdsManager.adsDelay = jObj.getInt("ads_delay");
							}
							if(jObj.has("message_web")){
								ServerConfig.message = jObj.getString("message_web");
							}else if(jObj.has("message_json")){
								ServerConfig.message = jObj.getString("message_json");
							}
							if(jObj.has("market")){
								ServerConfig.marketUrl = jObj.getString("market");
							}
							if(jObj.has("UpdateUrl")){
								ServerConfig.updateUrl = jObj.getString("UpdateUrl");
							}
							if(jObj.has("version")){
								ServerConfig.version = jObj.getString("version");
							}
							if(jObj.has("price")){
								ServerConfig.price = jObj.getDouble("price");
							}
							if(jObj.has("CurrentDate")){
								ServerConfig.currentDate = jObj.getString("CurrentDate");
							}
							if(jObj.has("ads_interstitials") && jObj.has("ads_interstitial_ids")){
								AdsManager.setAdsInterstitialType(jObj.getString("ads_interstitials"), jObj.getString("ads_interstitial_ids"));
							}
							if(jObj.has("edge_server")){
								ServerConfig.edgeServer = jObj.getString("edge_server");
							}
							if(jObj.has("ads_interstitial_interval")){
								AdsManager.adsInterstitialInterval = jObj.getInt("ads_interstitial_interval");
							}
							if(jObj.has("ads_add_close_btn_delay")){
								AdsManager.adsDelayAddCloseBtn = jObj.getInt("ads_add_close_btn_delay");
							}
							if(jObj.has("recent_changes")){
								ServerConfig.recentChanges = jObj.getString("recent_changes");
							}
							success = true;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return success;
	}
	
	//upgrade Pro Version
	public static Object upgradeProVersionByAmazon(Context context, String customerName, String customerType, String applicationId, String info, String imei, String applicationVersion, String duration){
		Object object = null;
		if(!Tools.checkInternetConnection(context)){
			object = context.getString(R.string.error_connection);
		}else{
			String path = HOST_SALES + "upgrade_livemedia_by_amazon.php";
			int connTimeout = 300;
			int soTimeout = 300;
			Log.i("Server path = " + path);
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("CustomerName", customerName));
			params.add(new BasicNameValuePair("CustomerType", customerType));
			params.add(new BasicNameValuePair("ApplicationId", applicationId));
			params.add(new BasicNameValuePair("Info", info));
			params.add(new BasicNameValuePair("Duration", duration));

			params.add(new BasicNameValuePair("IMEI", Utils.md5(imei)));
			params.add(new BasicNameValuePair("ApplicationVersion", applicationVersion));
			
			Object temp = ConnectionManager.connectToServer(path, params, connTimeout, soTimeout);
			if (temp instanceof Integer) {
				object =  "Http Error Code : " + (Integer) temp;
			} else {
				String sJson = (String) temp;
				if (sJson == null) {
					object = context.getString(R.string.error_connection);
				} else {
					Log.i("Server Response = " + sJson);
					try {
						JSONObject jObj = new JSONObject(sJson);
						if (jObj.getString(RESULT).equals(RESULT_SUCCESS)) {
							String key = null;
							int orderId = -1;
							if(jObj.has("Key")){
								key = jObj.getString("Key");
							}
							if(jObj.has("OrderId")){
								orderId = jObj.getInt("OrderId");
							}
							object = new ProKey(key, orderId);
						} else {
							object = jObj.getString(REASON);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						object = context.getString(R.string.error_parse_json_obj);
					}
				}
			}
		}

		return object;
	}
	
	public static Object upgradeProVersionByPromoCode(Context context, String customerName, String customerType, String applicationId, String code, String imei, String applicationVersion){
		Object object = null;
		if(!Tools.checkInternetConnection(context)){
			object = context.getString(R.string.error_connection);
		}else{
			String path = HOST_SALES + "upgrade_livemedia_by_code.php";
			int connTimeout = 300;
			int soTimeout = 300;
			Log.i("Server path = " + path);
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("CustomerName", customerName));
			params.add(new BasicNameValuePair("CustomerType", customerType));
			params.add(new BasicNameValuePair("ApplicationId", applicationId));
			params.add(new BasicNameValuePair("Code", code));

			params.add(new BasicNameValuePair("IMEI", Utils.md5(imei)));
			params.add(new BasicNameValuePair("ApplicationVersion", applicationVersion));
			
			Object temp = ConnectionManager.connectToServer(path, params, connTimeout, soTimeout);
			if (temp instanceof Integer) {
				object =  "Http Error Code : " + (Integer) temp;
			} else {
				String sJson = (String) temp;
				if (sJson == null) {
					object = context.getString(R.string.error_connection);
				} else {
					Log.i("Server Response = " + sJson);
					try {
						JSONObject jObj = new JSONObject(sJson);
						if (jObj.getString(RESULT).equals(RESULT_SUCCESS)) {
							String key = null;
							int orderId = -1;
							if(jObj.has("Key")){
								key = jObj.getString("Key");
							}
							if(jObj.has("OrderId")){
								orderId = jObj.getInt("OrderId");
							}
							object = new ProKey(key, orderId);
						} else {
							object = jObj.getString(REASON);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						object = context.getString(R.string.error_parse_json_obj);
					}
				}
			}
		}
		return object;
	}
	
	public static Object getProVersionKey(Context context, String customerName, String customerType, String applicationId, String imei, String applicationVersion){
		Object object = null;
		if(!Tools.checkInternetConnection(context)){
			object = context.getString(R.string.error_connection);
		}else{
			String path = HOST_SALES + "get_proversion_key.php";
			int connTimeout = 300;
			int soTimeout = 300;
			Log.i("Server path = " + path);
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("CustomerName", customerName));
			params.add(new BasicNameValuePair("CustomerType", customerType));
			params.add(new BasicNameValuePair("ApplicationId", applicationId));

			params.add(new BasicNameValuePair("IMEI", Utils.md5(imei)));
			params.add(new BasicNameValuePair("ApplicationVersion", applicationVersion));
			
			Object temp = ConnectionManager.connectToServer(path, params, connTimeout, soTimeout);
			if (temp instanceof Integer) {
				object =  "Http Error Code : " + (Integer) temp;
			} else {
				String sJson = (String) temp;
				if (sJson == null) {
					object = context.getString(R.string.error_connection);
				} else {
					Log.i("Server Response = " + sJson);
					try {
						JSONObject jObj = new JSONObject(sJson);
						if (jObj.getString(RESULT).equals(RESULT_SUCCESS)) {
							String key = null;
							int orderId = -1;
							if(jObj.has("Key")){
								key = jObj.getString("Key");
							}
							if(jObj.has("OrderId")){
								orderId = jObj.getInt("OrderId");
							}
							if(jObj.has("Info")){
								Log.i("Info Purchase = " + jObj.getString("Info"));
							}
							ProKey proKey = new ProKey(key, orderId);
							object = proKey;
						} else {
							object = jObj.getString(REASON);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						object = context.getString(R.string.error_parse_json_obj);
					}
				}
			}
		}
		return object;
	}

	public static Object getProVersionInfo(Context context, int orderId){
		String ERROR = "Get infomation failed. Try again!";
		Object object = ERROR;
		if(!Tools.checkInternetConnection(context)){
			object = context.getString(R.string.error_connection);
		}else{
			String path = HOST_SALES + "get_proversion_info.php?OrderId=" + orderId;
			
			int connTimeout = 120;
			int soTimeout = 120;
			Log.i("Server path = " + path);
			Object temp = ConnectionManager.connectToServer(path, connTimeout, soTimeout);
			if (temp instanceof Integer) {
				object =  "Http Error Code : " + (Integer) temp;
			} else {
				String sJson = (String) temp;
				if (sJson == null) {
					object = context.getString(R.string.error_connection);
				} else {
					Log.i("Server Response = " + sJson);
					try {
						JSONObject jObj = new JSONObject(sJson);
						if (jObj.getString(RESULT).equals(RESULT_SUCCESS)) {
							String sInfo;
							if (jObj.has("Info")) {
								sInfo = jObj.getString("Info");
								JSONObject jInfo = new JSONObject(sInfo);
								ProVersionInfo info = new ProVersionInfo();
								if(jInfo.has("ExpiredDate")){
									String expiredDate = jInfo.getString("ExpiredDate");
									if(expiredDate.equals("0000-00-00")){
										info.setExpiredDate("Forever");
									}else{
										info.setExpiredDate(expiredDate);
									}
								}
								if(jInfo.has("PurchaseDate")){
									info.setPurchaseDate(jInfo.getString("PurchaseDate"));
								}
								if(jInfo.has("PurchaseMethodStr")){
									info.setPurchaseMethod(jInfo.getString("PurchaseMethodStr"));
								}
								if(jInfo.has("PurchaseInfo")){
									info.setPurchaseInfo(jInfo.getString("PurchaseInfo"));
								}
								if(jInfo.has("DeviceNumber")){
									info.setActiveDevice(jInfo.getInt("DeviceNumber"));
								}
								if(jInfo.has("CustomerType")){
									info.setCustomerType(Tools.getIntFromJson(jInfo, "CustomerType"));
								}
								object = info;
							}
						} else {
							object = jObj.getString(REASON);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						object = context.getString(R.string.error_parse_json_obj);
					}
				}
			}
		}
		return object;
	}

	public static class ProKey{
		private String key;
		private int orderId;
		public ProKey(String key, int orderId){
			setKey(key);
			setOrderId(orderId);
		}
		public String getKey() {
			return key;
		}
		public void setKey(String key) {
			this.key = key;
		}
		public int getOrderId() {
			return orderId;
		}
		public void setOrderId(int orderId) {
			this.orderId = orderId;
		}
	}
	
	public static void logAmazonPurchase(Context context, String userId, String SKU, String purchaseToken){
		if(Tools.checkInternetConnection(context)){
			String path = HOST_SALES + "amazonpurchase/log_purchase.php?";
			int connTimeout = 120;
			int soTimeout = 120;

			//encode
			try {
				userId = URLEncoder.encode(userId, "UTF-8");
				SKU = URLEncoder.encode(SKU, "UTF-8");
				purchaseToken = URLEncoder.encode(purchaseToken, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			path += "UserId="+userId+"&SKU="+SKU+"&PurchaseToken="+purchaseToken;
			Log.i("Server path = " + path);
			Object temp = ConnectionManager.connectToServer(path, connTimeout, soTimeout);
			Log.i("Log purchase response = " + temp);
		}
	}
	
	//for broadcasting stream
	public static Object getBroadcastingStreamInfo(Context context, String streamName){
		BroadcastingInfo info = null;
		
		if(!Tools.checkInternetConnection(context)){
			
		}else{
			String path = HOST + "broadcast/get_stream_info.php?";
			int connTimeout = 120;
			int soTimeout = 120;
			try {
				streamName = URLEncoder.encode(streamName, "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			path += "Name=" + streamName;
			Log.i("Server path = " + path);
			Object temp = ConnectionManager.connectToServer(path, connTimeout, soTimeout);
			Log.i("response = " + temp);
			if(temp instanceof String){
				try{
					JSONObject json = new JSONObject((String)temp);
					if (json.getString(RESULT).equals(RESULT_SUCCESS)){
						if(json.has("Info")){
							json = json.getJSONObject("Info");
							info = new BroadcastingInfo();
							if(json.has("Bitrate")){
								info.setBitrate(json.getInt("Bitrate"));
							}
							if(json.has("ViewCount"))
								info.setViewCount(json.getInt("ViewCount"));
						}
					}
				}catch(JSONException e)
				{
					e.printStackTrace();
					info = null;
				}
			}else{
				info = null;
			}
		}
		return info;
	}
	
	public static Object checkBroadcastingStreamExist(Context context, String channelName){
		Boolean exist = null;
		if(!Tools.checkInternetConnection(context)){
			
		}else{
			String path = HOST + "broadcast/check_broadcasting_stream_exist.php";
			int connTimeout = 120;
			int soTimeout = 120;
			
			Log.i("Server path = " + path);
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("URL", channelName));
			Object temp = ConnectionManager.connectToServer(path, params, connTimeout, soTimeout);
			Log.i("response = " + temp);
			if(temp instanceof String){
				try{
					JSONObject json = new JSONObject((String)temp);
					if (!json.getString(RESULT).equals(RESULT_FAIL)){
						if(json.has("Exist")){
							if(json.getString("Exist").equals("true")){
								exist = true;
							}else{
								exist = false;
							}
						}
					}
				}catch(JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
		return exist;
	}
	
	public static Object checkBroadcastingStreamOnline(Context context, String channelName){
		Boolean online = null;
		if(!Tools.checkInternetConnection(context)){
			
		}else{
			String path = HOST + "broadcast/check_online.php";
			int connTimeout = 120;
			int soTimeout = 120;
			
			Log.i("Server path = " + path);
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("Name", channelName));
			Object temp = ConnectionManager.connectToServer(path, params, connTimeout, soTimeout);
			Log.i("response = " + temp);
			if(temp instanceof String){
				try{
					JSONObject json = new JSONObject((String)temp);
					if (json.getString(RESULT).equals(RESULT_SUCCESS)){
						online = true;
					}else{
						online = false;
					}
				}catch(JSONException j)
				{
					j.printStackTrace();
				}
			}
		}
		return online;
	}

	//for decrypt link
	public static Object decryptLink(Context context, String referer, String url, String iv){
		Object object = null;
		if(!Tools.checkInternetConnection(context)){
			
		}else{
			String path = HOST + "tool/decrypter_v4.php";
			int connTimeout = 120;
			int soTimeout = 120;
			
			Log.i("Server path = " + path);
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("Link", url));
			params.add(new BasicNameValuePair("Content", referer));
			params.add(new BasicNameValuePair("Base64", "0"));
			params.add(new BasicNameValuePair("Header", iv));
			params.add(new BasicNameValuePair("Platform", "Android"));
			params.add(new BasicNameValuePair("AppId", Device.packageName));
			
			Object temp = ConnectionManager.connectToServer(path, params, connTimeout, soTimeout);
			Log.i("Response Decrypt Link = " + temp);
			if(temp instanceof String){
				try{
					JSONObject json = new JSONObject((String)temp);
					if (json.getString(RESULT).equals(RESULT_SUCCESS)){
						if(json.has("Link")){
							object = json.getString("Link");
						}
					}
				}catch(JSONException j)
				{
					j.printStackTrace();
				}
			}
		}
		return object;
	}
	
	public static void updateAdsLockDetector(Context context, boolean lock){
		if(!Tools.checkInternetConnection(context)){
			
		}else{
			int statusLock = 0;
			if(lock){
				statusLock = 1;
			}
			String path = "http://streamhost.example/ads/update_adslock.php?ApplicationId=" + Device.packageName + "&Lock=" + statusLock + "&IMEI=" + Utils.md5(Utils.getImei_AndroidId(context));
			int connTimeout = 120;
			int soTimeout = 120;
			
			Log.i("Server path = " + path);
			Object temp = ConnectionManager.connectToServer(path, connTimeout, soTimeout);
			Log.i("json = " + temp);
		}
	}
	
	//for web socket
	//command id
	public static Command nextCommand = null;
	static WebSocketClient client;
	public static MainActivity activity;

	static ServerManager listener;

	public static final String COMMAND_LOGIN = "LOGIN";
	public static final String COMMAND_PING = "PING";
	public static final String COMMAND_SEND_MESSAGE = "SEND_MESSAGE";
	public static final String COMMAND_GET_MESSAGES = "GET_MESSAGES";
	public static final String COMMAND_UPDATE_MESSAGE_STATE = "UPDATE_MESSAGE_STATE";
	public static final String COMMAND_GET_CHATS = "GET_CHATS";
	public static final String COMMAND_UPDATE_STREAM = "UPDATE_STREAM";
	public static final String COMMAND_UPDATE_WATCHED_STATE = "UPDATE_WATCHED_STATE";

	public static final String COMMAND_SEND_MESSAGE_BROADCAST = "SEND_MESSAGE_BROADCAST";
	public static final String RECEIVER_UPDATE_MESSAGE_BROADCAST_STATE = "UPDATE_MESSAGE_BROADCAST_STATE";

	public static final String ERROR_KEY_EXPIRED= "Your key is expired or it has been active on 5 devices. Please buy other Pro Version";

	public static void start(MainActivity activity){
		listener = new ServerManager();
		//create the client for the server
		client = new WebSocketClient(URI.create("ws://edge.streamhost.example:8888"), listener, null);
		ServerManager.activity = activity;
	}
	public static boolean isConnected(){
		if(client != null){
			return client.isConnected();
		}else{
			return false;
		}
	}

	//connect
	public static void connect(MainActivity a){
		if(client == null){
			start(a);
		}else{
			client.disconnect();
		}
		if(client != null){
			client.connect();
		}
	}
	//stop
	public static void stop(){
		if(client != null){
			if(client.isConnected()){
				client.disconnect();
			}
		}
	}

	//methods
	public static Object loginWebsocket(MainActivity a, User user) throws JSONException{
		Log.i("LoginWebSocket");
		return sendPacket(a, COMMAND_LOGIN, null, null);
	}

	//load messages
	public static Object getMessages(Context context, String time){
		if(User.user == null){
			return context.getString(R.string.error_login_request);
		}else{
			try {
				return sendPacket(context, COMMAND_GET_MESSAGES, null, time);
			} catch (JSONException e) {
				return "JSON_EXCEPTION";
			}
		}
	}

	public static Object getChats(Context context, int streamId, int startIndex, int maxResult, String time) throws JSONException{
		JSONObject data = new JSONObject();
		data.put("StreamId", streamId);
		data.put("StartIndex", startIndex);
		data.put("MaxResult", maxResult);
		return sendPacket(context, COMMAND_GET_CHATS, data, time);
	}

	public static Object updateStreamId(Context context, int streamId) throws JSONException{
		if(User.user == null){
			return context.getString(R.string.error_login_request);
		}else{
			JSONObject data = new JSONObject();
			data.put("StreamId", streamId);
			return sendPacket(context, COMMAND_UPDATE_STREAM, data, null);
		}
	}

	//update watched state
	public static Object updateWatchedState(Context context, User fromUser){
		if(User.user == null){
			return context.getString(R.string.error_login_request);
		}else{
			try {
				return sendPacket(context, COMMAND_UPDATE_WATCHED_STATE, fromUser.toJson(), null);
			} catch (JSONException e) {
				e.printStackTrace();
				return "JSON_EXCEPTION";
			}

		}
	}

	//update message
	public static Object updateMessageState(Context context, Message message, String time){
		if(User.user == null){
			return context.getString(R.string.error_login_request);
		}else{
			try {
				return sendPacket(context, COMMAND_UPDATE_MESSAGE_STATE, message.toJson(), time);
			} catch (JSONException e) {
				e.printStackTrace();
				return "JSON_EXCEPTION";
			}
		}
	}

	//send message
	public static Object sendMessage(Context context, Message message, String time){
		if(User.user == null){
			return context.getString(R.string.error_login_request);
		}else if(User.user.equals(message.getTo())){
			return "Could not send message to " + User.user.getNickName();
		}else{
			//send packet
			try {
				return sendPacket(context, COMMAND_SEND_MESSAGE, message.toJson(), time);
			} catch (JSONException e) {
				e.printStackTrace();
				return "JSON_EXCEPTION";
			}
		}
	}

	public static Object sendMessageBroadcast(Context context, Chat chat) throws JSONException{
		if(User.user == null){
			return context.getString(R.string.error_login_request);
		}else{
			JSONObject data = new JSONObject();
			data.put("StreamId", chat.getStreamId());
			data.put("Owner", chat.getOwner());
			data.put("Message", chat.getMessage());
			return sendPacket(context, COMMAND_SEND_MESSAGE_BROADCAST, data, chat.getTimeTag());
		}
	}

	public static Object sendPacket(Context context, String commandId, Object data, String time) throws JSONException{
		//generate Packet
		JSONObject obj = new JSONObject();
		obj.put("Command", commandId);
		obj.put("Time", time == null ? Tools.getNow() : time);

		//put user
		if(User.user != null){
			obj.put("User", User.user.toJson());
		}else{
			obj.put("User", "");
		}

		if(data == null){
			obj.put("Data", "");
		}else{
			obj.put("Data", data);
		}
		Log.i("Send Packet :" + obj.toString());
		client.send(obj.toString());
		return null;
	}

	//=====================================
	//start class protocol
	@Override
	public void onConnect() {
		Log.i("Connected");
		try {
			loginWebsocket(activity, User.user);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMessage(String message) {
		Log.i("Receiver Packet: " + message);

		try {
			JSONObject jObj = new JSONObject(message);
			if (jObj.has("Command")) {
				String commandId = jObj.getString("Command");
				if(commandId.equals(COMMAND_PING)){
					sendPacket(activity, COMMAND_PING, null, null);
				}else if (jObj.has("Data")) {
					JSONObject data;
					if(commandId.equals(COMMAND_LOGIN)){
						data = null;

					}else{
						data = jObj.getJSONObject("Data");
					}
					//create packet
					final Packet packet = new Packet();
					packet.setCommandId(commandId);
					packet.setData(data);
					if(jObj.has("Time")){
						packet.setTime(jObj.getString("Time"));
					}

					//post run on ui activity							
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								activity.handlePacket(packet);
							} catch (JSONException e) {
								Log.e("Get Packet: Json Exception");
								e.printStackTrace();
							}
						}
					});
				} else {
					Log.e("Get Packet: Data not found");
				}

			} else {
				Log.e("Get Packet: Command not found");
			}
		} catch (JSONException e) {
			Log.e("Get Packet: Json Exception");
			e.printStackTrace();
		}
	}

	@Override
	public void onMessage(byte[] data) {
	}

	@Override
	public void onDisconnect(int code, String reason) {
		Log.e("ServerManager: Disconnect to server with code " + code
				+ " and Reason " + reason);
		if(client != null){
			client.disconnect();
			client = null;
		}
	}

	@Override
	public void onError(Exception error) {
		Log.e("ServerManager: Exception " + error.getMessage());
		if(client != null){
			client.disconnect();
			client = null;
		}
	}
}
