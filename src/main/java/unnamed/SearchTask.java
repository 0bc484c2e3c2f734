/*
 * Runs a search on a background thread for a GroupSearchScreen. It builds a query from the
 * screen's keyword field and type choice, reads the reply and rebuilds the screen's result list.
 * It reaches the screen's widgets through static accessors on GroupSearchScreen. The matching ids
 * go into the static GroupSearchScreen.uids, in the same order as the list rows.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索任务
 */
final class SearchTask implements Runnable {
    private GroupSearchScreen screen;

    /**
     * 构造方法
     * @param screen 传入的页面
     */
    SearchTask(GroupSearchScreen screen) {
        this.screen = screen;
    }

    /**
     * 执行搜索
     * 使用HTTP传递参数,传输格式为json.
     */
    public final void run() {
        // type is true when the selected choice string equals the first option. That maps to
        // type=1 in the query, and any other choice maps to type=0.
        boolean type = GroupSearchScreen.typeChoice(screen).getString(GroupSearchScreen.typeChoice(screen).getSelectedIndex()).equals(GroupSearchScreen.typeOptions(screen)[0]);
        try {
            String url = null;
            if (type) {
                // The keyword is encoded before it is placed in the query.
                url = "?uid=" + MessageSender.encode(GroupSearchScreen.keywordField(screen).getString()) + "&type=" + 1;
            } else {
                url = "?uid=" + MessageSender.encode(GroupSearchScreen.keywordField(screen).getString()) + "&type=" + 0;
            }
            System.out.println(url);
            HttpConnection connection = (HttpConnection) Connector.open("http://www.chatserver.example/api/chat/search.php" + url, Connector.READ_WRITE);
            InputStream is = connection.openInputStream();
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            int length;
            while ((length = is.read(buffer)) != -1) {
                dos.write(buffer, 0, length);
            }
            dos.close();
            is.close();
            byte[] bytes = baos.toByteArray();
            connection.close();
            String utf8String = new String(bytes, "UTF-8");
            StringBuffer utf8StringBuffer = new StringBuffer(utf8String);
            // 去掉响应开头的第一个字符
            utf8StringBuffer.deleteCharAt(0);
            String dataStr = utf8StringBuffer.toString();
            // The old results are cleared before the check, so an empty-data reply leaves an empty
            // list while uids keeps its previous contents.
            GroupSearchScreen.resultList(screen).deleteAll();
            if (!dataStr.equals("{\"data\":}")) {
                JSONObject rootObject = new JSONObject(dataStr);
                JSONArray dataArray = rootObject.getJSONArray("data");
                GroupSearchScreen.uids = new int[dataArray.length()];
                for (int index = 0; index < dataArray.length(); index++) {
                    JSONObject obj = dataArray.getJSONObject(index);
                    // uids[i] is the id for list row i, because both are filled in the same order
                    // starting from index 0.
                    GroupSearchScreen.uids[index] = Integer.parseInt(obj.getString("uid"));
                    GroupSearchScreen.resultList(screen).append(obj.getString("name"), null);
                }
                System.gc();
            }
        } catch(Exception e) {
            e.printStackTrace();
            // Any failure, from connecting to parsing, shows the network-error alert.
            ScreenNavigator.showError("网络错误");
        }
	}
}
