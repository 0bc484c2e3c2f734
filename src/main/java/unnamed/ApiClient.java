/*
 * Sends the chat client's account, group and contact requests to an HTTP backend on a background
 * thread, and writes the parsed results into shared static state that other screens read. Each
 * public method stores a mode number and a form-encoded body in instance fields, then starts a new
 * thread on this object; run() reads those fields and picks the request. Most replies are checked
 * by their status code and a "msg" response header, and JSON bodies are parsed after their first
 * character is dropped. Group and contact loading falls back to the cached Record list when the
 * network request throws, and it also adds newly seen groups and friends to that cache.
 */
package unnamed;

import com.norrivia.MainMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStore;

/**
 * One instance can serve every request kind, because run() reads whatever mode and requestBody
 * were stored by the most recent starter method. Those fields must be written before the thread
 * starts, which each starter does.
 */
public final class ApiClient implements Runnable {
   /**
    * Scratch buffer that each starter method rebuilds from empty and then turns into requestBody.
    */
   private StringBuffer requestBuilder;
   /**
    * Selects the branch in run(): 0 login, 1 load lists, 2 create group, 3 group members, 4 remove
    * member, 5 add members, 6 set level, 7 add contact, 8 online users, 9 reload lists.
    */
   private int mode;
   /**
    * Form-encoded body posted by the current request; the list loaders post it twice, once to each
    * endpoint.
    */
   private String requestBody;
   /**
    * Credentials held here during login and copied into AppState only after the server answers
    * "success", so a failed attempt leaves the stored login unchanged.
    */
   private String uid;
   private String password;
   /**
    * Group id, chat type and group name kept for fetchGroupUsers, which passes them on when it
    * opens the chat screen.
    */
   private int groupId;
   private int chatType;
   private String groupName;

   /**
    * Starts a login with the given credentials; on success run() saves the profile and
    * credentials, then loads groups and contacts using this same body.
    */
   public final void login(String uid, String password) {
      this.mode = 0;
      this.uid = uid;
      this.password = password;
      this.requestBuilder = new StringBuffer();
      this.requestBuilder.append("uid=");
      this.requestBuilder.append(uid);
      this.requestBuilder.append("&password=");
      // Only the password goes through MessageSender.encode; the uid is appended as given.
      this.requestBuilder.append(MessageSender.encode(password));
      this.requestBody = this.requestBuilder.toString();
      // run() executes on this new thread, so the caller returns at once and results arrive
      // through AppState and ChatNavigator callbacks.
      new Thread(this).start();
   }

   /**
    * Adds one or more users to a group, using the stored session credentials; the reply handling
    * in run() then opens the chat described by the navigator's pendingAction.
    */
   public final void addGroupUsers(int groupId, int[] userIds) {
      this.mode = 5;
      this.requestBuilder = new StringBuffer();
      this.requestBuilder.append("uid=");
      this.requestBuilder.append(AppState.uid);
      this.requestBuilder.append("&password=");
      this.requestBuilder.append(MessageSender.encode(AppState.password));
      // The m flag tells the server whether one user or a list is sent: a single id gives m=0, and
      // any other length, including an empty array, gives m=1.
      if (userIds.length == 1) {
         this.requestBuilder.append("&m=0");
      } else {
         this.requestBuilder.append("&m=1");
      }

      this.requestBuilder.append("&id=");
      this.requestBuilder.append(groupId);
      this.requestBuilder.append("&usr=");

      // Every id is followed by a comma, so ids {4, 7} produce "usr=4,7," with a trailing comma,
      // and an empty array leaves "usr=" with no value.
      for(int i = 0; i < userIds.length; ++i) {
         this.requestBuilder.append(userIds[i]);
         this.requestBuilder.append(',');
      }

      this.requestBody = this.requestBuilder.toString();
      new Thread(this).start();
   }

   /**
    * Loads the group and contact lists with the saved credentials (mode 1), including the offline
    * fallback to cached records.
    */
   public final void requestLoadData() {
      this.mode = 1;
      this.requestBuilder = new StringBuffer();
      this.requestBuilder.append("uid=");
      this.requestBuilder.append(AppState.uid);
      this.requestBuilder.append("&password=");
      this.requestBuilder.append(MessageSender.encode(AppState.password));
      this.requestBody = this.requestBuilder.toString();
      new Thread(this).start();
   }

   /**
    * Refreshes the same two lists (mode 9) without the cache fallback; on success it sets
    * SyncFlags.loaded and clears the chat view's refreshing flag.
    */
   public final void requestReloadData() {
      this.mode = 9;
      this.requestBuilder = new StringBuffer();
      this.requestBuilder.append("uid=");
      this.requestBuilder.append(AppState.uid);
      this.requestBuilder.append("&password=");
      this.requestBuilder.append(MessageSender.encode(AppState.password));
      this.requestBody = this.requestBuilder.toString();
      new Thread(this).start();
   }

   /**
    * Creates a group; the name is encoded the same way as the password, and a reply of "exist"
    * shows an error instead of reloading.
    */
   public final void createGroup(String name) {
      this.mode = 2;
      this.requestBuilder = new StringBuffer();
      this.requestBuilder.append("uid=");
      this.requestBuilder.append(AppState.uid);
      this.requestBuilder.append("&password=");
      this.requestBuilder.append(MessageSender.encode(AppState.password));
      this.requestBuilder.append("&name=");
      this.requestBuilder.append(MessageSender.encode(name));
      this.requestBody = this.requestBuilder.toString();
      new Thread(this).start();
   }

   /**
    * Removes the user duid from group id; the group list is refreshed whether or not the server
    * reports success.
    */
   public final void removeUser(int groupId, int userId) {
      this.mode = 4;
      this.requestBuilder = new StringBuffer();
      this.requestBuilder.append("uid=");
      this.requestBuilder.append(AppState.uid);
      this.requestBuilder.append("&password=");
      this.requestBuilder.append(MessageSender.encode(AppState.password));
      this.requestBuilder.append("&id=");
      this.requestBuilder.append(groupId);
      this.requestBuilder.append("&duid=");
      this.requestBuilder.append(userId);
      this.requestBody = this.requestBuilder.toString();
      new Thread(this).start();
   }

   /**
    * Sends a level for one member of a group; the chat reopened on success depends on the group
    * list's mode rather than on pendingAction.type.
    */
   public final void setAdmin(int groupId, int userId, int level) {
      this.mode = 6;
      this.requestBuilder = new StringBuffer();
      this.requestBuilder.append("uid=");
      this.requestBuilder.append(AppState.uid);
      this.requestBuilder.append("&password=");
      this.requestBuilder.append(MessageSender.encode(AppState.password));
      this.requestBuilder.append("&id=");
      this.requestBuilder.append(groupId);
      this.requestBuilder.append("&usr=");
      this.requestBuilder.append(userId);
      this.requestBuilder.append("&level=");
      this.requestBuilder.append(level);
      this.requestBody = this.requestBuilder.toString();
      new Thread(this).start();
   }

   /**
    * The body carries only uid and friend, with no password field, unlike the other POST requests.
    */
   public final void addContact(int friendId) {
      this.mode = 7;
      this.requestBuilder = new StringBuffer();
      this.requestBuilder.append("uid=");
      this.requestBuilder.append(AppState.uid);
      this.requestBuilder.append("&friend=");
      this.requestBuilder.append(friendId);
      this.requestBody = this.requestBuilder.toString();
      new Thread(this).start();
   }

   /**
    * No body is built because fetchActiveUsers sends a GET and never reads requestBody.
    */
   public final void requestActiveUsers() {
      this.mode = 8;
      new Thread(this).start();
   }

   /**
    * Asks for a group's member list; groupId, groupName and chatType 0 are kept in fields so
    * fetchGroupUsers can open the chat once the members are parsed.
    */
   public final void requestGroupUsers(int groupId, int index, String groupName) {
      this.mode = 3;
      this.requestBuilder = new StringBuffer();
      this.requestBuilder.append("id=");
      this.requestBuilder.append(groupId);
      this.requestBody = this.requestBuilder.toString();
      this.groupId = groupId;
      this.chatType = 0;
      this.groupName = groupName;
      new Thread(this).start();
   }

   /**
    * Runs the request chosen by mode. Any exception that escapes a branch is printed and ends the
    * thread; modes 5 and 6 catch their own exceptions and drop them silently.
    */
   public final void run() {
      HttpConnection connection = null;
      OutputStream output = null;
      InputStream input = null;
      int responseCode;
      String message;

      try {
         switch(this.mode) {
         case 0:
            // Access mode 3 is Connector.READ_WRITE, needed because the body is written to the
            // connection before the reply is read.
            connection = (HttpConnection)Connector.open("http://www.chat.example/api/chat/group/login.php", 3);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/110.0.0.0 Safari/537.36 Edg/110.0.1587.63");
            connection.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.7");
            connection.setRequestProperty("Accept-language", "zh-CN");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            output = connection.openOutputStream();
            // The body is sent as UTF-8 bytes to match the encoding used to decode replies.
            output.write(this.requestBody.getBytes("UTF-8"));
            output.flush();
            output.close();
            // Any status other than 200 skips the profile handling, but control still reaches the
            // group and contact load below.
            if ((responseCode = connection.getResponseCode()) == 200) {
               message = connection.getHeaderField("msg");
               System.out.println(message);
               // The outcome comes from the custom "msg" header rather than the body; if the
               // header is absent, getHeaderField returns null and the call throws, which the
               // outer catch prints.
               if (message.equals("success")) {
                  input = connection.openInputStream();
                  byte[] buffer = new byte[1024];
                  ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                  DataOutputStream data = new DataOutputStream(bytes);

                  int read;
                  // Reads in 1024-byte chunks until read returns -1, so the whole reply is held in
                  // memory before decoding.
                  while((read = input.read(buffer)) != -1) {
                     data.write(buffer, 0, read);
                  }

                  data.close();
                  input.close();
                  byte[] raw = bytes.toByteArray();
                  // Decoding after the full read keeps a multibyte UTF-8 character that is split
                  // across two chunks intact.
                  String text = new String(raw, "UTF-8");
                  // The first character of the reply is deleted, and the rest is what the code
                  // treats as the payload; an empty reply would make deleteCharAt throw.
                  StringBuffer trimmed;
                  (trimmed = new StringBuffer(text)).deleteCharAt(0);
                  String profile = trimmed.toString();
                  AppState.profile = profile;
                  // Credentials are committed only here, after the server accepted them and the
                  // profile was received.
                  AppState.uid = this.uid;
                  AppState.password = this.password;
                  // The encoded state overwrites record 1 of the "logindata" store, so that record
                  // must already exist or setRecord throws.
                  byte[] record = AppState.encodeState();
                  RecordStore store = AppState.openStore("logindata");
                  store.setRecord(1, record, 0, record.length);
                  store.closeRecordStore();
                  System.out.println(AppState.uid);
               } else {
                  // A non-success msg shows a wrong-UID-or-password error, but the list load below
                  // still runs with the same body.
                  ChatNavigator.showError("UID或密码错误");
               }
            }

            connection.close();
            // The login body holds uid and password, which is all that the list endpoints read, so
            // the login path reuses it for loading.
            this.loadGroupsAndContacts();
            break;
         case 1:
            // Reuses the load body built by requestLoadData.
            this.loadGroupsAndContacts();
            break;
         case 2:
            connection = (HttpConnection)Connector.open("http://www.chat.example/api/chat/group/addgroup.php", 3);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/110.0.0.0 Safari/537.36 Edg/110.0.1587.63");
            connection.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.7");
            connection.setRequestProperty("Accept-language", "zh-CN");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            output = connection.openOutputStream();
            output.write(this.requestBody.getBytes("UTF-8"));
            output.flush();
            output.close();
            if ((responseCode = connection.getResponseCode()) == 200) {
               // "exist" means the name is already taken; any msg other than "exist" or "success"
               // falls through with no user feedback.
               if (connection.getHeaderField("msg").equals("exist")) {
                  connection.close();
                  ChatNavigator.showError("群组名称已存在");
               } else if (connection.getHeaderField("msg").equals("success")) {
                  connection.close();
                  // On success the navigator reloads its groups so that the new group appears.
                  MainMIDlet.chatNavigator.reloadGroups();
               }
            }
            break;
         case 3:
            // Uses the groupId, groupName and chatType fields set by requestGroupUsers.
            this.fetchGroupUsers();
            break;
         case 4:
            connection = (HttpConnection)Connector.open("http://www.chat.example/api/chat/group/deluser.php", 3);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/110.0.0.0 Safari/537.36 Edg/110.0.1587.63");
            connection.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.7");
            connection.setRequestProperty("Accept-language", "zh-CN");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            output = connection.openOutputStream();
            output.write(this.requestBody.getBytes("UTF-8"));
            output.flush();
            output.close();
            // A success toast appears only for status 200 with msg "success"; the refresh below
            // runs in every case that does not throw.
            if ((responseCode = connection.getResponseCode()) == 200 && connection.getHeaderField("msg").equals("success")) {
               ChatNavigator.showSuccess("踢出成功");
            }

            connection.close();
            MainMIDlet.chatNavigator.groupList.refresh();
            break;
         case 5:
            // Exceptions in this branch are swallowed here, so a failed add gives no message or
            // stack trace.
            try {
               connection = (HttpConnection)Connector.open("http://www.chat.example/api/chat/group/adduser.php", 3);
               connection.setRequestMethod("POST");
               connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/110.0.0.0 Safari/537.36 Edg/110.0.1587.63");
               connection.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.7");
               connection.setRequestProperty("Accept-language", "zh-CN");
               connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
               output = connection.openOutputStream();
               output.write(this.requestBody.getBytes("UTF-8"));
               output.flush();
               output.close();
               if ((responseCode = connection.getResponseCode()) == 200 && connection.getHeaderField("msg").equals("success")) {
                  // pendingAction, set elsewhere before this request, decides which screen to
                  // reopen: type 0 opens the member chat and type 1 the admin chat; other types
                  // only refresh.
                  switch(MainMIDlet.chatNavigator.pendingAction.type) {
                  case 0:
                     MainMIDlet.chatNavigator.openMemberChat(MainMIDlet.chatNavigator.pendingAction.groupId, MainMIDlet.chatNavigator.pendingAction.name, MainMIDlet.chatNavigator.pendingAction.chatType);
                     break;
                  case 1:
                     MainMIDlet.chatNavigator.openAdminChat(MainMIDlet.chatNavigator.pendingAction.groupId, MainMIDlet.chatNavigator.pendingAction.name, MainMIDlet.chatNavigator.pendingAction.chatType);
                  }

                  // The group list is refreshed on success whichever chat was opened.
                  MainMIDlet.chatNavigator.groupList.refresh();
               }

               connection.close();
            } catch (Exception e) {
               ;
            }
            break;
         case 6:
            try {
               connection = (HttpConnection)Connector.open("http://www.chat.example/api/chat/group/setadmin.php", 3);
               connection.setRequestMethod("POST");
               connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/110.0.0.0 Safari/537.36 Edg/110.0.1587.63");
               connection.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.7");
               connection.setRequestProperty("Accept-language", "zh-CN");
               connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
               output = connection.openOutputStream();
               output.write(this.requestBody.getBytes("UTF-8"));
               output.flush();
               output.close();
               // Status and msg are read first and the connection is closed before the navigator
               // is touched, so the UI calls run without the connection open.
               responseCode = connection.getResponseCode();
               message = connection.getHeaderField("msg");
               connection.close();
               if (responseCode == 200 && message.equals("success")) {
                  // Picks the chat screen from groupList.mode, 0 for member and 1 for admin; any
                  // other mode does nothing even on success.
                  switch(MainMIDlet.chatNavigator.groupList.mode) {
                  case 0:
                     MainMIDlet.chatNavigator.openMemberChat(MainMIDlet.chatNavigator.pendingAction.groupId, MainMIDlet.chatNavigator.pendingAction.name, MainMIDlet.chatNavigator.pendingAction.chatType);
                     MainMIDlet.chatNavigator.groupList.refresh();
                     break;
                  case 1:
                     MainMIDlet.chatNavigator.openAdminChat(MainMIDlet.chatNavigator.pendingAction.groupId, MainMIDlet.chatNavigator.pendingAction.name, MainMIDlet.chatNavigator.pendingAction.chatType);
                     MainMIDlet.chatNavigator.groupList.refresh();
                  }
               }
            } catch (Exception e) {
               ;
            }
            break;
         case 7:
            connection = (HttpConnection)Connector.open("http://www.chat.example/api/chat/addcontact.php", 3);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/110.0.0.0 Safari/537.36 Edg/110.0.1587.63");
            connection.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.7");
            connection.setRequestProperty("Accept-language", "zh-CN");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The body is printed to the console before it is sent.
            System.out.println(this.requestBody);
            output = connection.openOutputStream();
            output.write(this.requestBody.getBytes("UTF-8"));
            output.flush();
            output.close();
            responseCode = connection.getResponseCode();
            message = connection.getHeaderField("msg");
            connection.close();
            // A reply of "success" shows a confirmation and reloads the navigator's groups; any
            // other reply is ignored.
            if (responseCode == 200 && message.equals("success")) {
               ChatNavigator.showSuccess("添加成功");
               MainMIDlet.chatNavigator.reloadGroups();
            }
            break;
         case 8:
            // The static helper needs no instance fields because the online-user request has no
            // body.
            fetchActiveUsers();
            break;
         case 9:
            // Reload path; unlike mode 1 it never falls back to cached records.
            reloadGroupsAndContacts();
         }

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Fetches the list of online users with a GET and fills OnlineUsers.names and OnlineUsers.uids
    * as parallel arrays, index i naming uid i. Every exception is swallowed, so a failure leaves
    * the old arrays unchanged and calls no callback.
    */
   private static void fetchActiveUsers() {
      HttpConnection connection = null;
      InputStream input = null;

      try {
         // Access mode 1 is Connector.READ; nothing is written, so the Content-Type header
         // describes no body.
         connection = (HttpConnection)Connector.open("http://www.chat.example/api/chat/activeusr.php", 1);
         connection.setRequestMethod("GET");
         connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/110.0.0.0 Safari/537.36 Edg/110.0.1587.63");
         connection.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.7");
         connection.setRequestProperty("Accept-language", "zh-CN");
         connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
         int responseCode;
         if ((responseCode = connection.getResponseCode()) == 200) {
            input = connection.openInputStream();
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(bytes);

            int read;
            while((read = input.read(buffer)) != -1) {
               data.write(buffer, 0, read);
            }

            data.close();
            input.close();
            byte[] raw = bytes.toByteArray();
            String text = new String(raw, "UTF-8");
            // As with the other replies, the first character is dropped before the rest is parsed
            // as JSON.
            StringBuffer trimmed;
            (trimmed = new StringBuffer(text)).deleteCharAt(0);
            String json = trimmed.toString();
            JsonObject root;
            JsonArray users;
            // The reply must be an object with a "data" array; each element needs "name" and a
            // numeric "uid" string.
            int count = (users = (root = new JsonObject(json)).getArray("data")).length();
            // Both arrays are replaced before filling, so if parsing throws partway they stay
            // partly filled with no onDataLoaded call.
            OnlineUsers.names = new String[count];
            OnlineUsers.uids = new int[count];

            for(int i = 0; i < count; ++i) {
               JsonObject user;
               OnlineUsers.names[i] = (user = users.getObject(i)).getString("name");
               // A non-numeric uid throws NumberFormatException, which the empty catch below
               // absorbs.
               OnlineUsers.uids[i] = Integer.parseInt(user.getString("uid"));
            }

            // The navigator is told only after both arrays are complete.
            MainMIDlet.chatNavigator.onDataLoaded();
         }

         connection.close();
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Loads groups from one endpoint and then friends from another, both with this.requestBody, and
    * stores them in AppState.groups and AppState.friends. If anything throws, the lists are
    * rebuilt from cached records instead. In every case the method ends by adding any group or
    * friend that lacks a cache record.
    */
   private final void loadGroupsAndContacts() {
      HttpConnection connection = null;
      OutputStream output = null;
      InputStream input = null;
      String url = "http://www.chat.example/api/chat/group/showgroup.php";

      try {
         connection = (HttpConnection)Connector.open(url, 3);
         connection.setRequestMethod("POST");
         connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/110.0.0.0 Safari/537.36 Edg/110.0.1587.63");
         connection.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.7");
         connection.setRequestProperty("Accept-language", "zh-CN");
         connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
         output = connection.openOutputStream();
         // The same body goes to both endpoints, so it must carry uid and password, which both the
         // login and the load bodies do.
         output.write(this.requestBody.getBytes("UTF-8"));
         output.flush();
         output.close();
         int responseCode;
         if ((responseCode = connection.getResponseCode()) == 200) {
            String status;
            // A msg other than "success" reports failure through onLoadFailed and skips the
            // contact request entirely.
            if ((status = connection.getHeaderField("Msg")).equals("success")) {
               input = connection.openInputStream();
               byte[] buffer = new byte[1024];
               ByteArrayOutputStream bytes = new ByteArrayOutputStream();
               DataOutputStream data = new DataOutputStream(bytes);

               int read;
               while((read = input.read(buffer)) != -1) {
                  data.write(buffer, 0, read);
               }

               data.close();
               input.close();
               byte[] raw = bytes.toByteArray();
               String text = new String(raw, "UTF-8");
               StringBuffer trimmed;
               (trimmed = new StringBuffer(text)).deleteCharAt(0);
               String groupsJson = trimmed.toString();
               System.out.println(groupsJson);
               // The exact text {"data":} means there are no groups; parsing is skipped and
               // AppState.groups keeps its previous array.
               if (!groupsJson.equals("{\"data\":}")) {
                  JsonObject root;
                  JsonArray groupArray;
                  int count;
                  // The array is sized from the JSON "data" length; each element supplies a
                  // numeric "id" string and a "name".
                  AppState.groups = new GroupEntry[count = (groupArray = (root = new JsonObject(groupsJson)).getArray("data")).length()];

                  for(int i = 0; i < count; ++i) {
                     AppState.groups[i] = new GroupEntry();
                     JsonObject group;
                     String id = (group = groupArray.getObject(i)).getString("id");
                     AppState.groups[i].id = Integer.parseInt(id);
                     AppState.groups[i].name = group.getString("name");
                  }

                  // Asks for collection so the reply buffers and JSON objects can be reclaimed
                  // before the second request.
                  System.gc();
               }

               connection.close();
               // The second request lists friends; it starts only after the group reply succeeded.
               url = "http://www.chat.example/api/chat/contact.php";
               connection = (HttpConnection)Connector.open(url, 3);
               connection.setRequestMethod("POST");
               connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/110.0.0.0 Safari/537.36 Edg/110.0.1587.63");
               connection.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.7");
               connection.setRequestProperty("Accept-language", "zh-CN");
               connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
               output = connection.openOutputStream();
               output.write(this.requestBody.getBytes("UTF-8"));
               output.flush();
               output.close();
               int contactsCode;
               if ((contactsCode = connection.getResponseCode()) == 200) {
                  input = connection.openInputStream();
                  byte[] contactBuffer = new byte[1024];
                  ByteArrayOutputStream contactBytes = new ByteArrayOutputStream();
                  DataOutputStream contactData = new DataOutputStream(contactBytes);

                  int contactRead;
                  while((contactRead = input.read(contactBuffer)) != -1) {
                     contactData.write(contactBuffer, 0, contactRead);
                  }

                  contactData.close();
                  input.close();
                  byte[] contactRaw = contactBytes.toByteArray();
                  String contactText = new String(contactRaw, "UTF-8");
                  StringBuffer contactTrimmed;
                  (contactTrimmed = new StringBuffer(contactText)).deleteCharAt(0);
                  String friendsJson;
                  // The same empty sentinel applies to friends, leaving AppState.friends as it
                  // was.
                  if (!(friendsJson = contactTrimmed.toString()).equals("{\"data\":}")) {
                     JsonObject friendsRoot;
                     JsonArray friendArray;
                     int friendCount;
                     // Friend ids come from the "friend" field and names from "friendname".
                     AppState.friends = new FriendEntry[friendCount = (friendArray = (friendsRoot = new JsonObject(friendsJson)).getArray("data")).length()];

                     for(int i = 0; i < friendCount; ++i) {
                        JsonObject friend = friendArray.getObject(i);
                        AppState.friends[i] = new FriendEntry();
                        AppState.friends[i].id = Integer.parseInt(friend.getString("friend"));
                        AppState.friends[i].name = friend.getString("friendname");
                     }

                     System.gc();
                  }

                  // onContactsLoaded runs only when the contact request returns 200; a non-200
                  // contact reply gives no callback.
                  MainMIDlet.chatNavigator.onContactsLoaded();
               }
            } else {
               // Reached when the group reply is 200 but msg is not "success".
               MainMIDlet.chatNavigator.onLoadFailed();
            }
         }

         connection.close();
      } catch (Exception e) {
         // Any exception, from the network or from parsing, switches to the cached Record list.
         e.printStackTrace();
         // offline: rebuild the group and friend lists from the cached records
         int size;
         // Two flag arrays mark which cache entries are groups and which are friends, so the
         // counting and filling passes use the same classification.
         boolean[] isGroup = new boolean[size = Record.records.size()];
         boolean[] isFriend = new boolean[Record.records.size()];

         for(int i = 0; i < size; ++i) {
            isGroup[i] = false;
            isFriend[i] = false;
         }

         // Type 0 marks a group record and type 2 a friend record; other types are left out.
         for(int i = 0; i < Record.records.size(); ++i) {
            Record record;
            if ((record = (Record)Record.records.elementAt(i)).type == 0) {
               isGroup[i] = true;
            } else if (record.type == 2) {
               isFriend[i] = true;
            }
         }

         int groupCount = 0;
         int friendCount = 0;

         // For cached types [0, 2, 1, 0] the flags give groupCount 2 and friendCount 1.
         for(int i = 0; i < size; ++i) {
            if (isGroup[i]) {
               ++groupCount;
            } else if (isFriend[i]) {
               ++friendCount;
            }
         }

         // The lists are replaced even when the counts are zero, giving empty arrays rather than
         // keeping the old lists.
         AppState.groups = new GroupEntry[groupCount];
         AppState.friends = new FriendEntry[friendCount];

         for(int i = 0; i < groupCount; ++i) {
            AppState.groups[i] = new GroupEntry();
         }

         for(int i = 0; i < friendCount; ++i) {
            AppState.friends[i] = new FriendEntry();
         }

         int groupIndex = 0;
         int friendIndex = 0;

         // Group records are cast to PlainRecord and friend records to NamedRecord, keeping their
         // order in the cache; with the types above, entries 0 and 3 become groups 0 and 1.
         for(int i = 0; i < size; ++i) {
            if (isGroup[i]) {
               PlainRecord cachedGroup = (PlainRecord)Record.records.elementAt(i);
               AppState.groups[groupIndex].id = cachedGroup.value;
               AppState.groups[groupIndex].name = cachedGroup.text;
               ++groupIndex;
            } else if (isFriend[i]) {
               NamedRecord cachedFriend = (NamedRecord)Record.records.elementAt(i);
               AppState.friends[friendIndex].id = cachedFriend.value;
               AppState.friends[friendIndex].name = cachedFriend.text;
               ++friendIndex;
            }
         }

         // The cached path calls the same callback as a successful load, so the screen cannot tell
         // the two apart.
         MainMIDlet.chatNavigator.onContactsLoaded();
         System.out.println("使用缓存");
      }

      // Runs after both the network and the cached path: any group with no PlainRecord for its id
      // is appended to the cache with its id and name.
      for(int i = 0; i < AppState.groups.length; ++i) {
         if (!Record.hasPlainRecord(AppState.groups[i].id)) {
            int id = AppState.groups[i].id;
            String name = AppState.groups[i].name;
            PlainRecord groupRecord;
            (groupRecord = new PlainRecord()).value = id;
            groupRecord.text = name;
            Record.records.addElement(groupRecord);
         }
      }

      // Friends go through the same check against NamedRecord ids, so later offline loads can
      // rebuild them.
      for(int i = 0; i < AppState.friends.length; ++i) {
         if (!Record.hasNamedRecord(AppState.friends[i].id)) {
            int id = AppState.friends[i].id;
            String name = AppState.friends[i].name;
            NamedRecord friendRecord;
            (friendRecord = new NamedRecord()).value = id;
            friendRecord.text = name;
            Record.records.addElement(friendRecord);
            System.out.println("添加缓存");
         }
      }

   }

   /**
    * Repeats the two-step group and friend load for a refresh, with no cache fallback and no cache
    * update. Errors are only printed, so the refreshing flag stays set when a request throws.
    */
   private final void reloadGroupsAndContacts() {
      HttpConnection connection = null;
      OutputStream output = null;
      InputStream input = null;
      String url = "http://www.chat.example/api/chat/group/showgroup.php";

      try {
         connection = (HttpConnection)Connector.open(url, 3);
         connection.setRequestMethod("POST");
         connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/110.0.0.0 Safari/537.36 Edg/110.0.1587.63");
         connection.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.7");
         connection.setRequestProperty("Accept-language", "zh-CN");
         connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
         output = connection.openOutputStream();
         output.write(this.requestBody.getBytes("UTF-8"));
         output.flush();
         output.close();
         int responseCode;
         if ((responseCode = connection.getResponseCode()) == 200) {
            String status;
            if ((status = connection.getHeaderField("Msg")).equals("success")) {
               input = connection.openInputStream();
               byte[] buffer = new byte[1024];
               ByteArrayOutputStream bytes = new ByteArrayOutputStream();
               DataOutputStream data = new DataOutputStream(bytes);

               int read;
               while((read = input.read(buffer)) != -1) {
                  data.write(buffer, 0, read);
               }

               data.close();
               input.close();
               byte[] raw = bytes.toByteArray();
               String text = new String(raw, "UTF-8");
               StringBuffer trimmed;
               (trimmed = new StringBuffer(text)).deleteCharAt(0);
               String groupsJson;
               // An empty {"data":} reply keeps the previous group array, as in the first load.
               if (!(groupsJson = trimmed.toString()).equals("{\"data\":}")) {
                  JsonObject root;
                  JsonArray groupArray;
                  int count;
                  AppState.groups = new GroupEntry[count = (groupArray = (root = new JsonObject(groupsJson)).getArray("data")).length()];

                  for(int i = 0; i < count; ++i) {
                     AppState.groups[i] = new GroupEntry();
                     JsonObject group = groupArray.getObject(i);
                     AppState.groups[i].id = Integer.parseInt(group.getString("id"));
                     AppState.groups[i].name = group.getString("name");
                  }

                  System.gc();
               }

               connection.close();
               url = "http://www.chat.example/api/chat/contact.php";
               connection = (HttpConnection)Connector.open(url, 3);
               connection.setRequestMethod("POST");
               connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/110.0.0.0 Safari/537.36 Edg/110.0.1587.63");
               connection.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.7");
               connection.setRequestProperty("Accept-language", "zh-CN");
               connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
               output = connection.openOutputStream();
               output.write(this.requestBody.getBytes("UTF-8"));
               output.flush();
               output.close();
               int contactsCode;
               if ((contactsCode = connection.getResponseCode()) == 200) {
                  input = connection.openInputStream();
                  byte[] contactBuffer = new byte[1024];
                  ByteArrayOutputStream contactBytes = new ByteArrayOutputStream();
                  DataOutputStream contactData = new DataOutputStream(contactBytes);

                  int contactRead;
                  while((contactRead = input.read(contactBuffer)) != -1) {
                     contactData.write(contactBuffer, 0, contactRead);
                  }

                  contactData.close();
                  input.close();
                  byte[] contactRaw = contactBytes.toByteArray();
                  String contactText = new String(contactRaw, "UTF-8");
                  StringBuffer contactTrimmed;
                  (contactTrimmed = new StringBuffer(contactText)).deleteCharAt(0);
                  String friendsJson;
                  if (!(friendsJson = contactTrimmed.toString()).equals("{\"data\":}")) {
                     JsonObject friendsRoot;
                     JsonArray friendArray;
                     int friendCount;
                     AppState.friends = new FriendEntry[friendCount = (friendArray = (friendsRoot = new JsonObject(friendsJson)).getArray("data")).length()];

                     for(int i = 0; i < friendCount; ++i) {
                        JsonObject friend = friendArray.getObject(i);
                        AppState.friends[i] = new FriendEntry();
                        AppState.friends[i].id = Integer.parseInt(friend.getString("friend"));
                        AppState.friends[i].name = friend.getString("friendname");
                     }

                     System.gc();
                  }

                  // Completion is signalled by flags rather than a callback: loaded is set and the
                  // chat view stops showing that it is refreshing.
                  SyncFlags.loaded = true;
                  MainMIDlet.chatNavigator.chatView.refreshing = false;
               }
            }
         } else {
            // Only a non-200 group reply shows the network error; a non-success msg ends silently.
            ChatNavigator.showError("网络错误");
         }

         connection.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Posts the group id and fills GroupMembers.names, uids and levels as parallel arrays. It works
    * out whether the logged-in user is an admin and opens the admin or member chat for the stored
    * group, then refreshes the chat canvas.
    */
   private final void fetchGroupUsers() {
      HttpConnection connection = null;
      OutputStream output = null;
      InputStream input = null;

      try {
         connection = (HttpConnection)Connector.open("http://www.chat.example/api/chat/group/users.php", 3);
         connection.setRequestMethod("POST");
         connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/110.0.0.0 Safari/537.36 Edg/110.0.1587.63");
         connection.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.7");
         connection.setRequestProperty("Accept-language", "zh-CN");
         connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
         output = connection.openOutputStream();
         output.write(this.requestBody.getBytes("UTF-8"));
         output.flush();
         output.close();
         int responseCode;
         if ((responseCode = connection.getResponseCode()) == 200) {
            input = connection.openInputStream();
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(bytes);

            int read;
            while((read = input.read(buffer)) != -1) {
               data.write(buffer, 0, read);
            }

            data.close();
            input.close();
            // The connection is closed as soon as the body is read, before the JSON is parsed.
            connection.close();
            byte[] raw = bytes.toByteArray();
            String text = new String(raw, "UTF-8");
            StringBuffer trimmed;
            (trimmed = new StringBuffer(text)).deleteCharAt(0);
            String json = trimmed.toString();
            JsonObject root;
            JsonArray members;
            // Each member element supplies string fields "level", "uid" and "n"; a non-numeric
            // level or uid throws and ends the method before any chat opens.
            int count = (members = (root = new JsonObject(json)).getArray("data")).length();
            GroupMembers.names = new String[count];
            GroupMembers.uids = new int[count];
            GroupMembers.levels = new int[count];
            // Starts at 0 (member) and changes only on the current user's own entry.
            int adminFlag = 0;

            for(int i = 0; i < count; ++i) {
               JsonObject member;
               int level = Integer.parseInt((member = members.getObject(i)).getString("level"));
               int memberUid = Integer.parseInt(member.getString("uid"));
               GroupMembers.levels[i] = level;
               // uid strings are compared directly with AppState.uid; level 1 sets the flag to
               // admin and level 0 clears it, while any other level leaves it unchanged.
               if (member.getString("uid").equals(AppState.uid)) {
                  System.out.println("本人");
                  if (level == 1) {
                     adminFlag = 1;
                  } else if (level == 0) {
                     adminFlag = 0;
                  }
               }

               GroupMembers.uids[i] = memberUid;
               // Level 0 gets the ordinary-user tag and any other level the administrator tag, so
               // a member n "abc" at level 0 is listed as "abc[普通用户]".
               if (level == 0) {
                  GroupMembers.names[i] = (new StringBuffer(String.valueOf(member.getString("n")))).append("[普通用户]").toString();
               } else {
                  GroupMembers.names[i] = (new StringBuffer(String.valueOf(member.getString("n")))).append("[管理员]").toString();
               }
            }

            System.gc();
            // A non-zero flag means the current user's own entry had level 1.
            if (adminFlag != 0) {
               MainMIDlet.chatNavigator.openAdminChat(this.chatType, this.groupId, this.groupName);
            } else {
               MainMIDlet.chatNavigator.openMemberChat(this.chatType, this.groupId, this.groupName);
            }

            // The canvas is refreshed after the chat screen is chosen, so it redraws with the new
            // member arrays.
            ChatNavigator.chatCanvas.refresh();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
