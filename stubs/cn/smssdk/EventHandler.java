// Stand-in for the SMS-verification SDK's callback (a sign-in service stand-in): callers override afterEvent.
package cn.smssdk;

public class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
