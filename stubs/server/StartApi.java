// Small working replacement of the app's backend (not the real one): the app notices (news) that the more tab lists.
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class StartApi {
    static void register(Server s) {
        s.handlers.put("/mobile/news/search.do", StartApi::news);
    }

    /** Notices not deleted, newest first. */
    static Object news(Server.Request r) {
        List<Map<String, Object>> l = r.match("news", "del_fl", "id");
        l.sort(Comparator.comparingLong((Map<String, Object> x) -> -Db.num(x.get("created_time"))).thenComparingLong(x -> -Db.num(x.get("id"))));
        return new ArrayList<Object>(l);
    }
}
