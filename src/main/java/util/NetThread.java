/*
 * Sends form-encoded HTTP POST requests to a chat group service on a background thread and applies
 * each reply to global client state and screens. Each public request method stores a request code
 * in type, builds a form body in sb and copies it to postmsg, then starts a new Thread on this
 * same object; run then dispatches on type to a matching handle method. Handlers read the status
 * code and a "msg" response header, and some read a JSON body after dropping its first character.
 * Results go into static holders (LoginData, Conf, GroupSetting) and into MainMIDlet.GUI screen
 * calls.
 */
package util;

import com.norrivia.MainMIDlet;

import gui.GroupSetting;
import gui.InsertBox;
import gui.control.GUIControler;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStore;

import org.json.JSONArray;
import org.json.JSONObject;
import util.rms.RMSUtil;

public final class NetThread implements Runnable
{
	
	/**
	 * Scratch buffer for the form body; each request method replaces it with a new StringBuffer
	 * before appending.
	 */
	public StringBuffer sb;
	
	/**
	 * Request code read by run: 0 login, 1 group and contact list, 2 new group, 3 view group
	 * members, 4 remove member, 5 add members, 6 set level, 7 add contact.
	 */
	private int type;
	
	/**
	 * Form body sent by the handler; it is read on the worker thread after the request method has
	 * returned.
	 */
	private String postmsg;
	
	public static final String UA = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/110.0.0.0 Safari/537.36 Edg/110.0.1587.63";		
	public static final String ACCEPT = "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.7";
	
	public static final String URL_HOST = "http://chat.example";
	public static final String URL_LOGIN = "/api/chat/group/login.php";
	public static final String URL_GROUP_SHOW = "/api/chat/group/showgroup.php";
	public static final String URL_CONTACTS = "/api/chat/contact.php";
	
	/**
	 * Credentials kept from login and copied into LoginData only after the server reports success.
	 */
	private String uid;
	private String password;
	
	/**
	 * Group id, mode and title kept by viewGroup so handleViewG can pass them on when opening the
	 * group settings screen.
	 */
	private int id;
	private int mode;
	private String title;


	
	public final void login(String uid,String password)
	{
		this.type = 0;
		this.uid = uid;
		this.password = password;
		this.sb = new StringBuffer();
		// Only the password is URL-encoded; the uid is appended as given.
		sb.append("uid=").append(uid).append("&password=").append(InsertBox.urlEncode(password));
		this.postmsg = sb.toString();

		new Thread(this).start();
	}
	
	public void addUser(int id,int[] uid)
	{
		this.type = 5;
		this.sb = new StringBuffer();
		sb.append("uid=").append(LoginData.UID).append("&password=").append(InsertBox.urlEncode(LoginData.PASSWORD));
		// m is 0 for a single user and 1 for more than one; an empty array also gives m=1.
		if(uid.length == 1)
			sb.append("&m=").append(0);
		else
			sb.append("&m=").append(1);
		sb.append("&id=").append(id).append("&usr=");
		// Each id is followed by a comma, so id 7 with users {3,5} gives "&m=1&id=7&usr=3,5,".
		for(int i = 0;i<uid.length;i++)
		{
			sb.append(uid[i]);
			sb.append(',');
		}
		this.postmsg = sb.toString();
		new Thread(this).start();
	}
	
	public void loadList()
	{
		this.type = 1;
		this.sb = new StringBuffer();
		sb.append("uid=").append(LoginData.UID).append("&password=").append(InsertBox.urlEncode(LoginData.PASSWORD));
		this.postmsg = sb.toString();
		new Thread(this).start();
	}
	
	public void newGroup(String name)
	{
		this.type = 2;
		this.sb = new StringBuffer();
		sb.append("uid=").append(LoginData.UID).append("&password=").append(InsertBox.urlEncode(LoginData.PASSWORD));
		sb.append("&name=").append(InsertBox.urlEncode(name));
		this.postmsg = sb.toString();
		new Thread(this).start();
	}


	public void delUserFromGroup(int id, int duid) 
	{
		this.type = 4;
		this.sb = new StringBuffer();
		sb.append("uid=").append(LoginData.UID).append("&password=").append(InsertBox.urlEncode(LoginData.PASSWORD));
		sb.append("&id=").append(id).append("&duid=").append(duid);
		this.postmsg = sb.toString();
		new Thread(this).start();
	}
	
	public void setAdmin(int id,int uid,int level) 
	{
		this.type = 6;
		this.sb = new StringBuffer();
		sb.append("uid=").append(LoginData.UID).append("&password=").append(InsertBox.urlEncode(LoginData.PASSWORD));
		sb.append("&id=").append(id).append("&usr=").append(uid).append("&level=").append(level);
		this.postmsg = sb.toString();
		new Thread(this).start();
	}
	
	public void addContact(int fid) 
	{
		this.type = 7;
		this.sb = new StringBuffer();
		// This body carries the uid and friend id but no password.
		sb.append("uid=").append(LoginData.UID).append("&friend=").append(fid);
		this.postmsg = sb.toString();
		new Thread(this).start();
	}
	
	public void viewGroup(int id,int mode,String title)
	{
		this.type = 3;
		this.sb = new StringBuffer();
		// Only the group id is sent; id, mode and title are also kept in fields for the screen
		// opened after the reply.
		sb.append("id=").append(id);
		this.postmsg = sb.toString();
		this.id = id;
		this.mode = mode;
		this.title = title;
		new Thread(this).start();
	}

	public void run() 
	{
		// A type outside 0 to 7 matches no case, so the thread ends without any request.
		switch(this.type)
		{
			case 0: handlelogin();
			break;
			case 1:handleGroup();
			break;
			case 2:handleNewGroup();
			break;
			case 3:handleViewG();
			break;
			case 4:handleDelUser();
			break;
			case 5:handleAddUser();
			break;
			case 6:handleSetAdmin();
			break;
			case 7:handleAddContact();
			break;
		}
	}
	
	private final void handleAddContact()
	{
		try
		{
			HttpConnection hc = (HttpConnection)Connector.open(NetThread.URL_HOST+"/api/chat/addcontact.php",Connector.READ_WRITE);
			hc.setRequestMethod(HttpConnection.POST);
			hc.setRequestProperty("User-Agent", NetThread.UA);
			hc.setRequestProperty("Accept",NetThread.ACCEPT);			
			hc.setRequestProperty("Accept-language","zh-CN");
			hc.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			System.out.println(this.postmsg);
			OutputStream out = hc.openOutputStream();
			out.write(postmsg.getBytes("UTF-8"));
			out.flush();
			out.close();
			int code = hc.getResponseCode();
			// The header is read before close because the connection is released right after.
			String msg = hc.getHeaderField("msg");	
			hc.close();
			hc = null;
			if(code == 200)
			{
				// Only a 200 with msg "success" gives feedback; any other reply ends silently, and
				// exceptions are only printed.
				if(msg.equals("success"))
				{
					GUIControler.openInfoAlert("添加成功");
				}
			}
		}catch(Exception e) {e.printStackTrace();}
	}
	
	private final void handleSetAdmin()
	{
		try
		{
			HttpConnection hc = (HttpConnection)Connector.open(NetThread.URL_HOST+"/api/chat/group/setadmin.php",Connector.READ_WRITE);
			hc.setRequestMethod(HttpConnection.POST);
			hc.setRequestProperty("User-Agent", NetThread.UA);
			hc.setRequestProperty("Accept",NetThread.ACCEPT);			
			hc.setRequestProperty("Accept-language","zh-CN");
			hc.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			OutputStream out = hc.openOutputStream();
			out.write(postmsg.getBytes("UTF-8"));
			out.flush();
			out.close();
			int code = hc.getResponseCode();
			String msg = hc.getHeaderField("msg");	
			hc.close();
			hc = null;
			if(code == 200)
			{
				if(msg.equals("success"))
				{
					// Reopens the settings screen for the current group from cl's mode, id and
					// title, picking the user or admin view by gs.admin, then reloads it; other
					// admin values reopen nothing.
					switch(MainMIDlet.GUI.gs.admin)
					{
						case 0:
							MainMIDlet.GUI.openGSAsUsr(MainMIDlet.GUI.cl.mode, MainMIDlet.GUI.cl.id, MainMIDlet.GUI.cl.title);
							MainMIDlet.GUI.gs.reflash();
							break;
						case 1:
							MainMIDlet.GUI.openGSAsAdmin(MainMIDlet.GUI.cl.mode, MainMIDlet.GUI.cl.id, MainMIDlet.GUI.cl.title);
							MainMIDlet.GUI.gs.reflash();
							break;
					}
					
				}
			}
		}catch(Exception e) {GUIControler.openErrorAlert("网络错误");}
	}
	
	private final void handleAddUser()
	{
		try
		{
			HttpConnection hc = (HttpConnection)Connector.open(NetThread.URL_HOST+"/api/chat/group/adduser.php",Connector.READ_WRITE);
			hc.setRequestMethod(HttpConnection.POST);
			hc.setRequestProperty("User-Agent", NetThread.UA);
			hc.setRequestProperty("Accept",NetThread.ACCEPT);			
			hc.setRequestProperty("Accept-language","zh-CN");
			hc.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			OutputStream out = hc.openOutputStream();
			out.write(postmsg.getBytes("UTF-8"));
			out.flush();
			out.close();
			int code = hc.getResponseCode();
			if(code == 200)
			{
				// Unlike handleSetAdmin, the view is chosen from cl.admin and gs.reflash runs for
				// either branch, even when admin is neither 0 nor 1.
				String msg = hc.getHeaderField("msg");
				if(msg.equals("success"))
				{
					switch(MainMIDlet.GUI.cl.admin)
					{
						case 0:
							MainMIDlet.GUI.openGSAsUsr(MainMIDlet.GUI.cl.mode, MainMIDlet.GUI.cl.id, MainMIDlet.GUI.cl.title);
						break;
						case 1:
							MainMIDlet.GUI.openGSAsAdmin(MainMIDlet.GUI.cl.mode, MainMIDlet.GUI.cl.id, MainMIDlet.GUI.cl.title);
						break;
					}
					MainMIDlet.GUI.gs.reflash();
			}
				
			}
			// Reached for any status; an exception before this point skips the close and shows the
			// network error alert instead.
			hc.close();
			hc = null;
		}catch(Exception e) {GUIControler.openErrorAlert("网络错误");}
	}
	
	private final void handleDelUser()
	{
		try
		{
			HttpConnection hc = (HttpConnection)Connector.open(NetThread.URL_HOST+"/api/chat/group/deluser.php",Connector.READ_WRITE);
			hc.setRequestMethod(HttpConnection.POST);
			hc.setRequestProperty("User-Agent", NetThread.UA);
			hc.setRequestProperty("Accept",NetThread.ACCEPT);			
			hc.setRequestProperty("Accept-language","zh-CN");
			hc.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			OutputStream out = hc.openOutputStream();
			out.write(postmsg.getBytes("UTF-8"));
			out.flush();
			out.close();
			int code = hc.getResponseCode();
			if(code == 200)
			{
				String msg = hc.getHeaderField("msg");	
				if(msg.equals("success"))
				{
					GUIControler.openInfoAlert("踢出成功");
				}
			}
			hc.close();
			hc = null;
			// The settings screen is reloaded whatever the status or msg, so it reflects the
			// server list even when removal failed.
			MainMIDlet.GUI.gs.reflash();
		}catch(Exception e) {e.printStackTrace();}
	}
	
	private final void handleGroup()
	{
		try
		{
			
			HttpConnection hc = (HttpConnection)Connector.open(NetThread.URL_HOST+NetThread.URL_GROUP_SHOW,Connector.READ_WRITE);
			hc.setRequestMethod(HttpConnection.POST);
			hc.setRequestProperty("User-Agent", NetThread.UA);
			hc.setRequestProperty("Accept",NetThread.ACCEPT);			
			hc.setRequestProperty("Accept-language","zh-CN");
			hc.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			OutputStream out = hc.openOutputStream();
			out.write(postmsg.getBytes("UTF-8"));
			out.flush();
			out.close();
			
			int code = hc.getResponseCode(); // 200 (ok) may occur
			if(code == 200)
			{
				// Only when the header is "success" are the lists loaded; another value sends the
				// user back to the login screen, and a non-200 status shows an error and exits the
				// app.
				String msg = hc.getHeaderField("Msg");
				if(msg.equals("success"))
				{
					InputStream input = hc.openInputStream();
					String data;
					byte[] bytes = null;
					byte[] buffer = new byte[1024];
					int len = 0;
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(baos);
					// Copies the whole body into memory in 1024-byte chunks until read returns -1.
					while((len = input.read(buffer))!=-1)
					{
						dos.write(buffer, 0, len);
					}
					dos.close();
					dos = null;
					input.close();
					input = null;
					bytes = baos.toByteArray();
				    data = new String(bytes, "UTF-8");
				    StringBuffer text = new StringBuffer(data);
				    // The first character is dropped before parsing; an empty body makes
				    // deleteCharAt throw, which the outer catch only prints.
				    text.deleteCharAt(0);
				    data = text.toString();
				    // A body of exactly {"data":} after trimming means no groups, so parsing is
				    // skipped and Conf.GRP keeps its previous array.
				    if(!data.equals("{\"data\":}"))
				    {
				    	JSONObject jo = new JSONObject(data);
					    JSONArray ja = jo.getJSONArray("data");
					    int length = ja.length();
					    //groups,put to conf
					    Conf.GRP = new Group[length];
					    for(int i = 0;i<length;i++)
					    {
					    	Conf.GRP[i] = new Group();
					    	JSONObject j = ja.getJSONObject(i);
					    
					    	// Ids arrive as JSON strings and are parsed to int; a non-numeric id
					    	// throws and aborts the rest of the method.
					    	Conf.GRP[i].id = Integer.parseInt(j.getString("id"));
					    	Conf.GRP[i].name = j.getString("name");

					    }
					    bytes = null;
						data = null;
						System.gc();
				    }				    
					// The first connection is closed before the second reuses hc and the same
					// postmsg for the contact list, so both requests share one credential body.
					hc.close();
					hc = (HttpConnection)Connector.open(NetThread.URL_HOST+NetThread.URL_CONTACTS,Connector.READ_WRITE);
					hc.setRequestMethod(HttpConnection.POST);
					hc.setRequestProperty("User-Agent", NetThread.UA);
					hc.setRequestProperty("Accept",NetThread.ACCEPT);			
					hc.setRequestProperty("Accept-language","zh-CN");
					hc.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
					out = hc.openOutputStream();
					out.write(postmsg.getBytes("UTF-8"));
					out.flush();
					out.close();
					code = hc.getResponseCode();
					if(code == 200)
					{
						input = hc.openInputStream();
						bytes = null;
						buffer = new byte[1024];
						len = 0;
						baos = new ByteArrayOutputStream();
						dos = new DataOutputStream(baos);
						while((len = input.read(buffer))!=-1)
						{
							dos.write(buffer, 0, len);
						}
						dos.close();
						dos = null;
						input.close();
						input = null;
						bytes = baos.toByteArray();
						data = new String(bytes, "UTF-8");
						text = new StringBuffer(data);
					    text.deleteCharAt(0);
					    data = text.toString();
					    // Same empty-list rule as for groups: Conf.CONTACTS keeps its old value
					    // when the body is {"data":}.
					    if(!data.equals("{\"data\":}"))
					    {
					    	JSONObject jo = new JSONObject(data);
						    JSONArray ja = jo.getJSONArray("data");
						    int length = ja.length();
						    //contacts,put to conf
						    Conf.CONTACTS = new Contact[length];
						    for(int i = 0;i<length;i++)
						    {
						    	JSONObject j = ja.getJSONObject(i);
						    	Conf.CONTACTS[i] = new Contact();
						    	Conf.CONTACTS[i].id = Integer.parseInt(j.getString("friend"));
						    	Conf.CONTACTS[i].name = j.getString("friendname");
						    }
						    data = null;
						    jo = null;
						    ja = null;
						    System.gc();
					    }
						// Home is opened only after the contact request returns 200; a failed
						// contact request leaves the screen unchanged.
						MainMIDlet.GUI.home();
					}
				}
				else
				{
					MainMIDlet.GUI.login();
				}
			}
			else
			{
				GUIControler.openErrorAlert("网络错误");
				MainMIDlet.GUI.par.exit();
			}
			// After the success path this closes the second, contact-list connection, since hc was
			// reassigned.
			hc.close();
			hc = null;
		}catch(Exception e) {e.printStackTrace();}
	}

	private final void handlelogin() 
	{
		try
		{
			HttpConnection hc = (HttpConnection)Connector.open(NetThread.URL_HOST+NetThread.URL_LOGIN,Connector.READ_WRITE);
			hc.setRequestMethod(HttpConnection.POST);
			hc.setRequestProperty("User-Agent", NetThread.UA);
			hc.setRequestProperty("Accept",NetThread.ACCEPT);			
			hc.setRequestProperty("Accept-language","zh-CN");
			hc.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			OutputStream out = hc.openOutputStream();
			out.write(postmsg.getBytes("UTF-8"));
			out.flush();
			out.close();
			
			int code = hc.getResponseCode(); // 200 (ok) may occur
			if(code == 200)
			{
				// An absent header makes msg null, and the equals call then throws into the catch
				// below.
				String msg = hc.getHeaderField("msg");
				System.out.println(msg);
				if(msg.equals("success"))
				{
					InputStream input = hc.openInputStream();
					String data;
					byte[] bytes = null;
					byte[] buffer = new byte[1024];
					int len = 0;
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(baos);
					while((len = input.read(buffer))!=-1)
					{
						dos.write(buffer, 0, len);
					}
					dos.close();
					dos = null;
					input.close();
					input = null;
					bytes = baos.toByteArray();
				    data = new String(bytes, "UTF-8");
				    StringBuffer text = new StringBuffer(data);
				    // The body after its first character is stored as the display name.
				    text.deleteCharAt(0);
				    data = text.toString();
				    LoginData.NAME = data;
				    // Credentials are committed to LoginData only here, so later requests build
				    // their bodies from the values of a successful login.
				    LoginData.UID = this.uid;
				    LoginData.PASSWORD = this.password;
				    byte[] encoded = LoginData.encode();
				   
				    // The encoded login data overwrites record 1, so the store must already hold
				    // that record.
				    RecordStore recordStore = RMSUtil.openERMS(MainMIDlet.RMS);
				    recordStore.setRecord(1, encoded, 0, encoded.length);
				    recordStore.closeRecordStore();
				}
				else
				{
					GUIControler.openErrorAlert("UID或密码错误");
				}
			}
			hc.close();
			hc = null;
			// Runs handleGroup on this same thread; postmsg still holds the "uid=...&password=..."
			// body, which is also the body the group and contact endpoints are sent.
			handleGroup();			
		}catch(Exception e) {e.printStackTrace();}
	}

	private void handleNewGroup()
	{
		try
		{
			
			HttpConnection hc = (HttpConnection)Connector.open(NetThread.URL_HOST+"/api/chat/group/addgroup.php",Connector.READ_WRITE);
			hc.setRequestMethod(HttpConnection.POST);
			hc.setRequestProperty("User-Agent", NetThread.UA);
			hc.setRequestProperty("Accept",NetThread.ACCEPT);			
			hc.setRequestProperty("Accept-language","zh-CN");
			hc.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			OutputStream out = hc.openOutputStream();
			out.write(postmsg.getBytes("UTF-8"));
			out.flush();
			out.close();
			
			int code = hc.getResponseCode(); // 200 (ok) may occur
			if(code == 200)
			{
				// msg "exist" shows a name-taken alert and "success" returns home; any other value
				// does nothing on screen.
				if(hc.getHeaderField("msg").equals("exist"))
				{
					hc.close();
					hc = null;
					GUIControler.openErrorAlert("群组名称已存在");
					
				}
				else if(hc.getHeaderField("msg").equals("success"))
				{
					hc.close();
					hc = null;
					MainMIDlet.GUI.home();
				}
			}
			// Both branches null hc after closing it, so this only closes connections that were
			// not yet closed, such as non-200 replies.
			if(hc != null)
				hc.close();
		}catch(Exception e) {e.printStackTrace();}
	}
	
	private final void handleViewG()
	{
		try
		{
			
			HttpConnection hc = (HttpConnection)Connector.open(NetThread.URL_HOST+"/api/chat/group/users.php",Connector.READ_WRITE);
			hc.setRequestMethod(HttpConnection.POST);
			hc.setRequestProperty("User-Agent", NetThread.UA);
			hc.setRequestProperty("Accept",NetThread.ACCEPT);			
			hc.setRequestProperty("Accept-language","zh-CN");
			hc.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			OutputStream out = hc.openOutputStream();
			out.write(postmsg.getBytes("UTF-8"));
			out.flush();
			out.close();
			
			int code = hc.getResponseCode(); // 200 (ok) may occur
			if(code == 200)
			{
				InputStream input = hc.openInputStream();
				byte[] bytes = null;
				byte[] buffer = new byte[1024];
				int len = 0;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				while((len = input.read(buffer))!=-1)
				{
					dos.write(buffer, 0, len);
				}
				dos.close();
				dos = null;
				input.close();
				input = null;
				// The connection is closed as soon as the body is read, before the JSON is parsed.
				hc.close();
				hc = null;
				bytes = baos.toByteArray();
				String data = new String(bytes, "UTF-8");
				StringBuffer text = new StringBuffer(data);
			    text.deleteCharAt(0);
			    data = text.toString();
			    JSONObject jo = new JSONObject(data);
				JSONArray ja = jo.getJSONArray("data");
			    int length = ja.length();
			    // The three arrays are parallel: index i holds the display text, uid and level of
			    // the same member.
			    GroupSetting.texts = new String[length];
			    GroupSetting.UID = new int[length];
			    GroupSetting.LEVEL = new int[length];
			    
			    boolean isAdmin = false;
			    for(int i = 0;i<length;i++)
			    {
			    	JSONObject j = ja.getJSONObject(i);
			    	int level = Integer.parseInt(j.getString("level"));
			    	int uid = Integer.parseInt(j.getString("uid"));
			    	GroupSetting.LEVEL[i] = level;
			    	// Admin status comes only from the row whose uid string equals LoginData.UID;
			    	// level 1 sets it, level 0 clears it, and other levels leave it unchanged.
			    	if(j.getString("uid").equals(LoginData.UID))
			    	{
			    		System.out.println("本人");
			    		if(level == 1)
			    		{
			    			isAdmin = true;
			    		}
			    		else if(level == 0)
			    		{
			    			isAdmin = false;
			    		}
			    	}
			    	GroupSetting.UID[i] = uid;
			    	
			    	// Level 0 gets one role suffix and any other level gets the other, so an
			    	// unexpected level is labelled like level 1.
			    	if(level == 0)
			    		GroupSetting.texts[i] = j.getString("n") + "[普通用户]";
			    	else
			    		GroupSetting.texts[i] = j.getString("n") + "[管理员]";
			    }
			    ja = null;
			    jo = null;
			    System.gc();
			    // With no row matching the logged-in uid, isAdmin stays false and the user view is
			    // opened.
			    if(isAdmin)
			    {
			    	MainMIDlet.GUI.openGSAsAdmin(mode,id,title);
			    }
			    else
			    {
			    	MainMIDlet.GUI.openGSAsUsr(mode,id,title);
			    }
			    // Stops GUIControler.msc once the screen is open; on a non-200 status or an
			    // exception this call is skipped.
			    GUIControler.msc.stop();
			}
		}catch(Exception e) {e.printStackTrace();}
	}
}
