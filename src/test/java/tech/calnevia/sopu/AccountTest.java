/*
 * Exercises the account screens under Robolectric: login, registration, suggestions and
 * favourites, profile editing, password change, the published and favourite score lists, and
 * logout. Each test checks both what the screens show and what the server holds, which it reads
 * back through TestSupport.cloud. Helpers build activities, type into their fields and click their
 * buttons. Because answers arrive asynchronously, every step polls with TestSupport.waitFor on a
 * toast, on isFinishing or on a view's state. Failure paths point the sopu.server system property
 * at a local address that the tests expect to refuse. The logged-in user is shared through the
 * "data" SharedPreferences, where uid, username and nickname are kept.
 */
package tech.calnevia.sopu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.xuexiang.xupdate.XUpdate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;

import tech.calnevia.sopu.common.common;
import tech.calnevia.sopu.ui.login.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Static, so the counter keeps rising across every test in the run; it separates names that
     * newName makes within the same millisecond.
     */
    private static int users = 0;

    @Before
    public void start() {
        // Runs before every test. Calling it again also gives back a reachable server after a test
        // has pointed sopu.server at the refusing address, as the second half of
        // aRegistrationOrItsLoginThatFailsLeavesTheFormUsable relies on.
        TestSupport.server();
        // the app's start (DefaultActivity) does this before any of these screens opens
        XUpdate.get().init(RuntimeEnvironment.getApplication());
    }

    /**
     * The screens store the logged-in uid, username and nickname in this file, so tests read it,
     * seed it or clear it directly.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    /**
     * The concatenation is textual: with a clock ending in 12345 and the counter at 0, the name is
     * "user123450", and the next call in that millisecond gives "user123451". The remainder
     * repeats every 100 seconds, so only the counter separates names made within one run.
     */
    private static String newName() {
        return "user" + System.currentTimeMillis() % 100000 + (users++);
    }

    /**
     * Looks up the field by id and hands it to the overload below, which casts to EditText; a view
     * of another type throws ClassCastException.
     */
    private static void text(Activity a, int id, String text) {
        text(a.findViewById(id), text);
    }

    private static void text(android.view.View field, String text) {
        ((EditText) field).setText(text);
    }

    /**
     * Only the most recent toast counts. A matching toast that a later toast has replaced never
     * satisfies the wait.
     */
    private static void waitForToast(String text) {
        TestSupport.waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Lists a model's records whose user field equals uid. For "suggestion" and uid "u7", the
     * filter {"where":{"user":"u7"}} is URL-encoded into
     * suggestion?filter=%7B%22where%22%3A%7B%22user%22%3A%22u7%22%7D%7D. The cast assumes that the
     * server answers a GET with a JSON array.
     */
    private static JSONArray byUser(String model, String uid) throws Exception {
        return (JSONArray) TestSupport.cloud("GET", model + "?filter=" + URLEncoder.encode("{\"where\":{\"user\":\"" + uid + "\"}}", "UTF-8"), null);
    }

    /** Registers through RegActivity, which then logs the user in; returns the stored uid. */
    private static String register(Intent intent, String name, String password) {
        // Callers pass either the intent captured from LoginActivity's register link or null.
        RegActivity reg = Robolectric.buildActivity(RegActivity.class, intent).setup().get();
        text(reg, R.id.username, name);
        text(reg, R.id.password, password);
        text(reg, R.id.confirmPassword, password);
        // The screen finishing is taken as the sign that both the registration and the login after
        // it are done. Only then is the uid read, and it is "" if none was stored.
        reg.findViewById(R.id.reg).performClick();
        TestSupport.waitFor("the registration", reg::isFinishing);
        return prefs().getString("uid", "");
    }

    /**
     * Returns without waiting, so each caller decides whether to wait for the refusal toast or for
     * the screen to finish.
     */
    private static LoginActivity login(Intent intent, String name, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        text(login, R.id.username, name);
        text(login, R.id.password, password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    @Test
    public void loginRefusesAWrongPasswordAndTheRightOneShowsTheUserOnTheMinePage() {
        // Nobody is logged in at this point, so the logout button shows the login/register label.
        // Clicking it starts LoginActivity, whose intent is captured and reused below.
        ActivityController<DefaultActivity> main = Robolectric.buildActivity(DefaultActivity.class).setup();
        Button logBtn = main.get().findViewById(R.id.logoutBtn);
        assertEquals("登录/注册", logBtn.getText().toString());
        logBtn.performClick();
        Intent toLogin = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        // With a wrong password the screen must stay open, and checkLogin must still report that
        // nobody is logged in.
        LoginActivity login = login(toLogin, "tester", "wrong123");
        waitForToast("用户名或密码错误！");
        assertFalse(login.isFinishing());
        assertFalse(common.checkLogin(login));

        // The username is still in its field from the first try, so only the password is typed
        // again.
        text(login, R.id.password, "test123");
        login.findViewById(R.id.login).performClick();
        TestSupport.waitFor("the login", login::isFinishing);
        // The uid, username and nickname that the screen stored come from the server's record for
        // "tester".
        assertEquals("u01", prefs().getString("uid", ""));
        assertEquals("tester", prefs().getString("username", ""));
        assertEquals("测试用户", prefs().getString("nickname", ""));
        // Runs the work posted to the main looper, so the button's label has changed before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("退出登录", logBtn.getText().toString());
        // Pausing and resuming the main screen is what brings the stored nickname onto the mine
        // page.
        main.pause().resume();
        assertEquals("测试用户", ((TextView) main.get().findViewById(R.id.loginText)).getText().toString());
    }

    @Test
    public void aNewUserRegistersAndItsSuggestionAndFavouriteCarryItsId() throws Exception {
        String name = newName();
        // Reaches registration the way a user does, through the login screen's link; the started
        // intent is checked and then handed to register.
        ActivityController<LoginActivity> loginCtl = Robolectric.buildActivity(LoginActivity.class).setup();
        loginCtl.get().findViewById(R.id.toReg).performClick();
        Intent toReg = shadowOf(loginCtl.get()).getNextStartedActivity();
        assertEquals(RegActivity.class.getName(), toReg.getComponent().getClassName());
        // The login screen is stopped while registration runs. Restarting it with a user now
        // stored must make it finish by itself.
        loginCtl.pause().stop();
        String uid = register(toReg, name, "secret1");
        assertFalse(uid.isEmpty());
        assertEquals(name, prefs().getString("username", ""));
        loginCtl.restart();
        assertTrue(loginCtl.get().isFinishing());

        // the name is taken now
        RegActivity again = Robolectric.buildActivity(RegActivity.class).setup().get();
        // Registers the same name a second time, so the server must refuse it as taken.
        text(again, R.id.username, name);
        text(again, R.id.password, "secret1");
        text(again, R.id.confirmPassword, "secret1");
        again.findViewById(R.id.reg).performClick();
        EditText username = again.findViewById(R.id.username);
        // The refusal counts as handled only once the username field carries an error and is
        // enabled again. The loading view must then be gone.
        TestSupport.waitFor("the refusal", () -> username.getError() != null && username.isEnabled());
        assertEquals("用户名已存在", username.getError().toString());
        assertEquals(View.GONE, again.findViewById(R.id.loading).getVisibility());

        // The empty submission is checked right after the click, with no wait, so this refusal
        // happens on the screen before any request is sent.
        SuggestionActivity suggestion = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
        suggestion.findViewById(R.id.suggestionSubmitBtn).performClick();
        assertEquals("请填写您的建议！", ShadowToast.getTextOfLatestToast());
        text(suggestion, R.id.suggestionEditText, "多一些吉他谱");
        suggestion.findViewById(R.id.suggestionSubmitBtn).performClick();
        TestSupport.waitFor("the suggestion", suggestion::isFinishing);
        // The user is new, so exactly one suggestion can carry its uid.
        JSONArray sent = byUser("suggestion", uid);
        assertEquals(1, sent.length());
        assertEquals("多一些吉他谱", sent.getJSONObject(0).getString("content"));

        // The extras give ScoreViewActivity score sc03 as JSON. Tapping the favourite button must
        // create a "favirate" record for the logged-in uid.
        Intent sc03 = new Intent().putExtra("data",
                "{\"id\":\"sc03\",\"name\":\"小星星\",\"info\":\"\",\"type\":{\"name\":\"简谱\"}}");
        Robolectric.buildActivity(ScoreViewActivity.class, sc03).setup().get().findViewById(R.id.favBtn).performClick();
        // cloud throws checked exceptions, which a lambda can't, so any failure is rethrown as an
        // AssertionError and fails the test.
        TestSupport.waitFor("the favourite", () -> {
            try {
                return byUser("favirate", uid).length() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The favourite's score comes back as an object, and its id must be sc03.
        assertEquals("sc03", byUser("favirate", uid).getJSONObject(0).getJSONObject("score").getString("id"));
        // the state that a screen asks for at its start may come back after a tap; a new screen shows the stored one
        Button fav = Robolectric.buildActivity(ScoreViewActivity.class, sc03).setup().get().findViewById(R.id.favBtn);
        // A fresh screen for the same score must end up showing the unfavourite label, read from
        // the server.
        TestSupport.waitFor("the favourite state", () -> fav.getText().toString().equals("取消收藏"));
    }

    @Test
    public void aRegistrationOrItsLoginThatFailsLeavesTheFormUsable() throws Exception {
        // Set before the screen exists, so the very first registration request goes to the
        // refusing address.
        System.setProperty("sopu.server", "http://127.0.0.1:1");
        RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
        String name = newName();
        text(reg, R.id.username, name);
        text(reg, R.id.password, "secret1");
        text(reg, R.id.confirmPassword, "secret1");
        reg.findViewById(R.id.reg).performClick();
        View loading = reg.findViewById(R.id.loading);
        // Waiting for the loading view to hide shows that the failure path ran. The form must then
        // be enabled again, with the failure toast shown.
        TestSupport.waitFor("the failure", () -> loading.getVisibility() == View.GONE);
        assertTrue(reg.findViewById(R.id.username).isEnabled());
        assertEquals("注册失败！", ShadowToast.getTextOfLatestToast());

        // registered, but the login that follows finds no network
        TestSupport.server();
        // The same name and passwords are still in the form, and this time the registration
        // reaches the server.
        reg.findViewById(R.id.reg).performClick();
        // A where filter on username, used to poll until the server holds the new user.
        String filter = URLEncoder.encode("{\"where\":{\"username\":\"" + name + "\"}}", "UTF-8");
        // the main looper stays still here, so the answer reaches the screen only after the switch
        for (int i = 0; i < 500 && ((JSONArray) TestSupport.cloud("GET", "user?filter=" + filter, null)).length() == 0; i++) {
            // Polls at most 500 times, 20 ms apart, which gives the registration up to about 10
            // seconds to land.
            Thread.sleep(20);
        }
        // The user now exists, so the refusing address makes only the login that follows the
        // registration fail.
        System.setProperty("sopu.server", "http://127.0.0.1:1");
        // After the failed login the screen must stop loading and stay open.
        waitForToast("登录失败！");
        assertEquals(View.GONE, loading.getVisibility());
        assertFalse(reg.isFinishing());
    }

    @Test
    public void theProfileIsSavedOnTheServerAndShownAgain() {
        String name = newName();
        // register leaves the new user logged in, which the profile screen needs in order to load
        // its data.
        register(null, name, "secret1");
        PersonalInfoSettingActivity info = Robolectric.buildActivity(PersonalInfoSettingActivity.class).setup().get();
        EditText nickname = info.findViewById(R.id.nicknameEditText);
        // The profile starts with the nickname equal to the username, and the wait shows that the
        // screen has loaded it from the server.
        TestSupport.waitFor("the profile", () -> nickname.getText().toString().equals(name));
        // the field the user types into keeps the focus (Robolectric tracks it apart from the views)
        shadowOf(info).setCurrentFocus(nickname);
        // Set directly on the field that holds the focus, not through the text helper.
        nickname.setText("小提琴手");
        // An empty age must be refused at once with a toast, and no wait is needed before the
        // check.
        text(info, R.id.ageEditText, "");
        info.findViewById(R.id.personalInfoSubmitBButton).performClick();
        assertEquals("请填写正确的年龄！", ShadowToast.getTextOfLatestToast());
        // Fills every field with new values, so the reloaded screen below can confirm each one.
        text(info, R.id.ageEditText, "30");
        ((RadioButton) info.findViewById(R.id.female)).setChecked(true);
        text(info, R.id.mobileEditText, "13700000000");
        text(info, R.id.QQEditText, "54321");
        info.findViewById(R.id.personalInfoSubmitBButton).performClick();
        // The success toast means the server accepted the profile.
        waitForToast("个人资料修改成功！");

        // A new screen must load all five saved values from the server.
        PersonalInfoSettingActivity again = Robolectric.buildActivity(PersonalInfoSettingActivity.class).setup().get();
        EditText shown = again.findViewById(R.id.nicknameEditText);
        TestSupport.waitFor("the saved profile", () -> shown.getText().toString().equals("小提琴手"));
        assertEquals("30", ((EditText) again.findViewById(R.id.ageEditText)).getText().toString());
        assertTrue(((RadioButton) again.findViewById(R.id.female)).isChecked());
        assertEquals("13700000000", ((EditText) again.findViewById(R.id.mobileEditText)).getText().toString());
        assertEquals("54321", ((EditText) again.findViewById(R.id.QQEditText)).getText().toString());
    }

    /**
     * Opens the change-password dialog and takes the most recently shown dialog as the one to
     * fill. It types the old password, then the new one into both the new-password and the confirm
     * field, whose id is spelled confrimNewPwd, and presses the positive button.
     */
    private static void changePassword(PersonalInfoSettingActivity info, String old, String newPwd) {
        info.findViewById(R.id.modPwdBtn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        text(dialog.findViewById(R.id.oldPwd), old);
        text(dialog.findViewById(R.id.newPwd), newPwd);
        text(dialog.findViewById(R.id.confrimNewPwd), newPwd);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void thePasswordChangeChecksTheOldOneAndTheNewOneLogsIn() {
        String name = newName();
        String uid = register(null, name, "secret1");
        PersonalInfoSettingActivity info = Robolectric.buildActivity(PersonalInfoSettingActivity.class).setup().get();
        // A wrong old password must be refused before the right one is tried.
        changePassword(info, "wrong99", "secret2");
        waitForToast("旧密码错误！");
        changePassword(info, "secret1", "secret2");
        waitForToast("密码修改成功！");

        // commit writes synchronously, so the login below starts with no stored user.
        prefs().edit().clear().commit();
        // Logging in with the new password must restore the same uid that the registration stored.
        LoginActivity login = login(null, name, "secret2");
        TestSupport.waitFor("the login", login::isFinishing);
        assertEquals(uid, prefs().getString("uid", ""));
    }

    /** The ids of the score rows (ad rows left out) that a list shows. */
    private static String openRow(Activity activity, ListView list, int position) throws Exception {
        // Clicks the row at position and checks that it started ScoreViewActivity. It returns the
        // id from the JSON in that intent's data extra.
        list.performItemClick(null, position, position);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScoreViewActivity.class.getName(), intent.getComponent().getClassName());
        return new JSONObject(intent.getStringExtra("data")).getString("id");
    }

    @Test
    public void publishedScoresPageAndFavouritesListAndOpen() throws Exception {
        // Creates the user and its records straight through the server rather than through the
        // screens.
        String uid = ((JSONObject) TestSupport.cloud("POST", "user", "{\"username\":\"" + newName() + "\",\"password\":\"secret1\"}")).getString("id");
        Set<String> published = new HashSet<>();
        // Publishes 21 scores, one more than the 20 the first page shows, so the list must load a
        // second page to show them all.
        for (int i = 1; i <= 21; i++) {
            published.add(((JSONObject) TestSupport.cloud("POST", "score", "{\"name\":\"曲谱" + i + "\",\"info\":\"练习\",\"artist\":\"\",\"visited\":0,"
                    + "\"type\":\"st01\",\"subtype\":\"ss0101\",\"user\":\"" + uid + "\"}")).getString("id"));
        }
        // A single favourite, pointing at score sc03.
        TestSupport.cloud("POST", "favirate", "{\"user\":\"" + uid + "\",\"score\":\"sc03\"}");
        // Storing the uid is enough for these screens to treat the user as logged in.
        prefs().edit().putString("uid", uid).commit();

        MyPubActivity pub = Robolectric.buildActivity(MyPubActivity.class).setup().get();
        ListView pubList = pub.findViewById(R.id.puListView);
        TestSupport.waitFor("the first page", () -> pubList.getAdapter().getCount() > 0);
        // The first page holds exactly 20 score rows.
        assertEquals(20, TestSupport.scoreIds(pubList).size());
        ((RefreshLayout) pub.findViewById(R.id.refreshLayout)).autoLoadMore();
        // Waits until loading more brings in rows beyond the first 20.
        TestSupport.waitFor("the next page", () -> TestSupport.scoreIds(pubList).size() > 20);
        // The shown ids must equal the published set exactly: all 21 present, with no repeats and
        // none from other users.
        assertEquals(published, TestSupport.scoreIds(pubList));
        // Opening row 1 must start the viewer for one of this user's scores.
        assertTrue(published.contains(openRow(pub, pubList, 1)));

        MyFavActivity fav = Robolectric.buildActivity(MyFavActivity.class).setup().get();
        ListView favList = fav.findViewById(R.id.puListView);
        TestSupport.waitFor("the favourites", () -> favList.getAdapter().getCount() > 0);
        // The favourites list must show sc03 and nothing else.
        assertEquals(java.util.Collections.singleton("sc03"), TestSupport.scoreIds(favList));
        assertEquals("sc03", openRow(fav, favList, 1));
    }

    /** Whether a screen's refresh layout still shows its spinning header. */
    private static boolean refreshing(Activity activity) {
        // Checks only the direct children of the refresh layout, and answers from the first
        // MaterialHeader found. Without such a child it reports false.
        ViewGroup refresh = activity.findViewById(R.id.refreshLayout);
        for (int i = 0; i < refresh.getChildCount(); i++) {
            if (refresh.getChildAt(i) instanceof MaterialHeader) return refresh.getChildAt(i).getVisibility() == View.VISIBLE;
        }
        return false;
    }

    @Test
    public void publishedScoresAndFavouritesEndTheirRefreshWhenAPageFails() throws Exception {
        String uid = ((JSONObject) TestSupport.cloud("POST", "user", "{\"username\":\"" + newName() + "\",\"password\":\"secret1\"}")).getString("id");
        // a favourite whose score is gone, a score without its info
        TestSupport.cloud("POST", "favirate", "{\"user\":\"" + uid + "\",\"score\":\"gone\"}");
        // The favourite points at a score id that has no record, and this score has no info, type
        // or other fields. Both lists must still finish loading.
        TestSupport.cloud("POST", "score", "{\"name\":\"曲谱\",\"user\":\"" + uid + "\"}");
        prefs().edit().putString("uid", uid).commit();
        // Both screens share one uid and are checked the same way.
        Activity[] screens = {Robolectric.buildActivity(MyPubActivity.class).setup().get(),
                Robolectric.buildActivity(MyFavActivity.class).setup().get()};
        for (Activity screen : screens) {
            // The first refresh, over the incomplete data, must end with the header hidden.
            TestSupport.waitFor("the end of the refresh", () -> !refreshing(screen));
        }

        // From here every page request fails, and each screen's refresh must still end.
        System.setProperty("sopu.server", "http://127.0.0.1:1");
        for (Activity screen : screens) {
            ((RefreshLayout) screen.findViewById(R.id.refreshLayout)).autoRefresh();
            TestSupport.waitFor("the end of the failed refresh", () -> !refreshing(screen));
        }
    }

    @Test
    public void logOutClearsTheUserAndClosesTheMineScreen() {
        // Seeds a logged-in user directly in the preferences.
        prefs().edit().putString("uid", "u01").putString("username", "tester").putString("nickname", "测试用户").commit();
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        // The logout button's id is logouBtn, not the logoutBtn of the main screen.
        mine.findViewById(R.id.logouBtn).performClick();
        assertEquals("已退出登录！", ShadowToast.getTextOfLatestToast());
        assertTrue(mine.isFinishing());
        assertFalse(common.checkLogin(mine));
        // Logout must remove every stored key, not only the uid.
        assertTrue(prefs().getAll().isEmpty());
    }
}
