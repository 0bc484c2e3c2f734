/*
 * Fetches the member list of one group on a background thread and pushes the result into
 * UserManageForm's shared static arrays and its choice group. The constructor fixes the
 * form-encoded body from the form's group id, and run, started by UserManageForm.refresh, POSTs
 * it, reads the whole reply, drops its first character and parses the rest as JSON. Each entry of
 * the "data" array fills the same index of userNames, userIds and userLevels, which UserManageForm
 * and UserPickerList also read. The logged-in user's own level picks whether the navigator shows
 * the plain or the admin member view, after which the form's list is rebuilt from the new arrays.
 */
package unnamed;

import com.norrivia.MainMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import org.json.JSONArray;
import org.json.JSONObject;

import util.LoginData;

final class UserListFetcher implements Runnable
{
    private String         requestBody;

    private UserManageForm form;

    /**
     * The body "id=<groupId>" is built once here, so a later change to the form's groupId is not
     * sent by this fetcher.
     */
    public UserListFetcher(UserManageForm form)
    {
        this.form = form;
        StringBuffer body = new StringBuffer();
        body.append("id=");
        body.append(form.groupId);
        this.requestBody = body.toString();
    }

    public final void run()
    {
        try
        {
            // Method and headers are set before the body is written and flushed, while the
            // connection is still being set up.
            HttpConnection connection = (HttpConnection) Connector.open("http://www.chat-server.example/api/chat/group/users.php", Connector.READ_WRITE);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/110.0.0.0 Safari/537.36 Edg/110.0.1587.63");
            connection.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.7");
            connection.setRequestProperty("Accept-language", "zh-CN");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            OutputStream outputStream = connection.openOutputStream();
            outputStream.write(requestBody.getBytes("UTF-8"));
            outputStream.flush();
            outputStream.close();

            // Only an HTTP 200 reply is processed; any other status leaves the shared arrays and
            // the list unchanged and shows nothing.
            if (connection.getResponseCode() == HttpConnection.HTTP_OK)
            {
                InputStream inputStream = connection.openInputStream();

                // The reply is read in chunks of up to 1024 bytes until read returns -1 and
                // gathered into one byte array, so UTF-8 decoding runs once over the whole body
                // and a multi-byte character split across two chunks stays intact.
                byte[] data = new byte[1024];
                int length;
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                while ((length = inputStream.read(data)) != -1)
                {
                    dataOutputStream.write(data, 0, length);
                }
                dataOutputStream.close();
                inputStream.close();
                connection.close();
                String reply = new String(byteArrayOutputStream.toByteArray(), "UTF-8");

                // the first character of the response is skipped before parsing
                StringBuffer trimmed = new StringBuffer(reply);
                // An empty reply makes deleteCharAt(0) throw, and the catch below swallows it.
                trimmed.deleteCharAt(0);
                String result = trimmed.toString();

                JSONObject jo = new JSONObject(result);

                // Each entry must carry "level", "uid" and "n", with level and uid as numeric
                // strings; a missing key or a non-numeric value throws and stops the loop before
                // any view switch, though the static arrays may already be replaced and partly
                // filled.
                JSONArray jarray = jo.getJSONArray("data");
                int count = jarray.length();

                // The three arrays replace the shared ones, and index i in all of them describes
                // the same member.
                UserManageForm.userNames = new String[count];
                UserManageForm.userIds = new int[count];
                UserManageForm.userLevels = new int[count];
                boolean isAdmin = false;
                for (int i = 0; i < count; i++)
                {
                    JSONObject temp = jarray.getJSONObject(i);
                    int level = Integer.parseInt(temp.getString("level"));
                    int tempid = Integer.parseInt(temp.getString("uid"));

                    UserManageForm.userLevels[i] = level;

                    // Only the entry whose uid string equals the logged-in UID affects isAdmin:
                    // level 1 sets it, level 0 clears it, other levels leave it unchanged, and if
                    // the user is absent it stays false.
                    if (temp.getString("uid").equals(LoginData.UID))
                    {

                        System.out.println("本人");
                        if (level == 1)
                        {
                            isAdmin = true;
                        }
                        else if (level == 0)
                        {
                            isAdmin = false;
                        }
                    }

                    UserManageForm.userIds[i] = tempid;

                    // Only level 0 gets the ordinary-user suffix; every other level is labelled as
                    // admin.
                    if (level == 0)
                    {
                        UserManageForm.userNames[i] = temp.getString("n") + "[普通用户]";
                    }
                    else
                    {
                        UserManageForm.userNames[i] = temp.getString("n") + "[管理员]";
                    }
                }

                System.gc();

                // A non-admin gets the plain member view and an admin the admin member view, both
                // for the form's own chat type, group and label.
                if (!isAdmin)
                {
                    MainMIDlet.navigator.showMembers(form.chatType, form.groupId, form.label);
                }
                else
                {
                    MainMIDlet.navigator.showAdminMembers(form.chatType, form.groupId, form.label);
                }
                // The list is rebuilt from the freshly filled arrays in their order, so list
                // position i matches userIds[i] and userLevels[i].
                form.userList.deleteAll();
                for (int i = 0; i < UserManageForm.userIds.length; i++)
                {
                    form.userList.append(UserManageForm.userNames[i], null);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
