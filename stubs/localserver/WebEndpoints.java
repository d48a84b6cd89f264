// Stand-in for the app server's own web pages, which QiPaHtmlActivity fetches through the API (getHtml, a form POST
// with the theme) and shows as HTML: the withdrawal rules (v1/web/withdrawTax). Pages on the app's H5 asset hosts are
// not the API server's and are not served here.
package localserver;

import com.google.gson.JsonPrimitive;

import java.util.Map;

class WebEndpoints {
    void addTo(Map<String, LocalHttpServer.Endpoint> endpoints) {
        endpoints.put("/v1/web/withdrawTax", r -> page(r.field("theme"), "Withdrawal rules",
                "Diamonds are withdrawn to the bound account. The platform's service fee is taken from each withdrawal."));
    }

    private static JsonPrimitive page(String theme, String title, String text) {
        String colors = "dark".equals(theme) ? "background:#222;color:#eee" : "background:#fff;color:#333";
        return new JsonPrimitive("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body style=\""
                + colors + "\"><h3>" + title + "</h3><p>" + text + "</p></body></html>");
    }
}
