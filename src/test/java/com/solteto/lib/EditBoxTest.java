/*
 * Robolectric tests for the text box that Cocos2dxEditBoxView lays over the game activity. Each
 * test starts the game with Game.start and opens a box from a JSON description with three
 * consecutive Lua callback ids. It then runs posted work with Game.settle and checks the EditText
 * and the messages recorded for Lua through Game.lastTo and Game.lua. The first test shows what
 * each id receives: cb gets the text when the box closes, cb+1 the text after each change, and
 * cb+2 the view's width and height.
 */
package com.solteto.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Color;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.android.vending.billing.InAppBillingService;
import com.game.gameclient.Game;
import com.game.gameclient.GameClient2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EditBoxTest {
    /**
     * Builds a box description that is fixed except for the four arguments: text "hi", maxLength
     * 5, position 10,20, size 200x40, and the colour given as comma-separated RGB. The last test
     * renames keys in this string to leave one out.
     */
    private static String box(int mode, int flag, int returnType, boolean multiLine) {
        return "{\"message\":\"hi\",\"inputMode\":" + mode + ",\"inputFlag\":" + flag + ",\"returnType\":" + returnType
                + ",\"maxLength\":5,\"multiLine\":" + multiLine + ",\"x\":10,\"y\":20,\"w\":200,\"h\":40,\"fontSize\":20,"
                + "\"fontColor\":\"255,0,0\",\"maxHeight\":-1,\"minHeight\":-1}";
    }

    /**
     * Passes ids cb, cb+1 and cb+2, then settles so the posted UI work has run before the
     * singleton is asked for its EditText, which is null when no box is showing.
     */
    private static EditText show(String json, int cb) throws Exception {
        Cocos2dxEditBoxView.showEditBoxView(json, cb, cb + 1, cb + 2);
        Game.settle();
        return Cocos2dxEditBoxView.getInstance().getEditText();
    }

    @Test
    public void showTypeAndReturnKey() throws Exception {
        ActivityController<GameClient2> game = Game.start(new InAppBillingService());
        // Mode 6 is plain text, flag 3 is sentence capitals and return type 1 is Done, as the
        // mapping test's tables show.
        EditText edit = show(box(6, 3, 1, false), 30);
        // The box goes straight into the activity's content view, and its layout margins come from
        // x and y.
        assertSame(game.get().findViewById(android.R.id.content), edit.getParent());
        FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) edit.getLayoutParams();
        assertEquals("10,20 hi", at.leftMargin + "," + at.topMargin + " " + edit.getText());
        assertEquals(Color.rgb(255, 0, 0), edit.getCurrentTextColor());
        // Flag 3 replaces the no-suggestions flag that flag 1 adds, so only class and
        // capitalisation bits remain.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, edit.getInputType());
        assertEquals(EditorInfo.IME_ACTION_DONE, edit.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        // "hi" plus six letters would be eight characters, but maxLength 5 keeps "hiabc", and that
        // cut text is what reaches cb+1.
        edit.getText().append("abcdef");
        Game.settle();
        assertEquals("hiabc", Game.lastTo(31));
        assertEquals(edit.getWidth() + "," + edit.getHeight(), Game.lastTo(32));
        // Done closes a single-line box: the singleton drops its EditText and the view leaves the
        // content layout.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Game.settle();
        assertNull(Cocos2dxEditBoxView.getInstance().getEditText());
        assertEquals(-1, ((ViewGroup) game.get().findViewById(android.R.id.content)).indexOfChild(edit));
        // Closing sends the final text to cb first and then releases all three ids in order.
        assertEquals("[30 <- hiabc, 30 released, 31 released, 32 released]",
                Game.lua().subList(Game.lua().size() - 4, Game.lua().size()).toString());
    }

    @Test
    public void backOrNewlineCloseSingleLineAndMultiLineKeepsNewlines() throws Exception {
        Game.start(new InAppBillingService());
        // The back key closes a single-line box and sends the unchanged text to cb.
        show(box(0, 1, 0, false), 30).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("hi", Game.lastTo(30));
        // A typed newline also closes a single-line box, but "hi" arrives without the newline, and
        // cb+2 (42) is the last id released.
        show(box(0, 1, 0, false), 40).getText().append("\n");
        Game.settle();
        assertEquals("hi", Game.lastTo(40));
        assertEquals("42 released", Game.lua().get(Game.lua().size() - 1));
        assertNull(Cocos2dxEditBoxView.getInstance().getEditText());
        // With multiLine true the newline stays in the text. Done sends nothing to cb here:
        // Game.lastTo gives null for an id that got no message.
        EditText multi = show(box(0, 1, 0, true), 50);
        multi.getText().append("\n");
        multi.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Game.settle();
        assertEquals("hi\n", Game.lastTo(51));
        assertNull(Game.lastTo(50));
    }

    @Test
    public void inputModesFlagsAndReturnTypesMapToAndroidTypes() throws Exception {
        Game.start(new InAppBillingService());
        int text = InputType.TYPE_CLASS_TEXT;
        int number = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
        // The index is inputMode 0 to 6: multi-line text, email, signed number, phone, URI, signed
        // decimal number and plain text.
        int[] modes = {text | InputType.TYPE_TEXT_FLAG_MULTI_LINE, text | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                number, InputType.TYPE_CLASS_PHONE, text | InputType.TYPE_TEXT_VARIATION_URI,
                number | InputType.TYPE_NUMBER_FLAG_DECIMAL, text};
        for (int mode = 0; mode < modes.length; mode++) {
            // Flag 1 adds no-suggestions on top of each mode.
            assertEquals("mode " + mode, modes[mode] | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
                    show(box(mode, 1, 0, false), 10).getInputType());
        }
        // The index is inputFlag 0 to 4 with mode 6. Entry 0 already holds the text class, so
        // OR-ing text again changes nothing.
        int[] flags = {text | InputType.TYPE_TEXT_VARIATION_PASSWORD, InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
                InputType.TYPE_TEXT_FLAG_CAP_WORDS, InputType.TYPE_TEXT_FLAG_CAP_SENTENCES,
                InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS};
        for (int flag = 0; flag < flags.length; flag++) {
            assertEquals("flag " + flag, text | flags[flag], show(box(6, flag, 0, false), 10).getInputType());
        }
        // multiLine adds the multi-line bit to what mode 6 and flag 2 give.
        assertEquals(text | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_WORDS,
                show(box(6, 2, 0, true), 10).getInputType());
        // Return types 0 and 5 both give no action, and 1 to 4 give Done, Send, Search and Go.
        // Each also carries the no-extract-UI flag.
        int[] actions = {EditorInfo.IME_ACTION_NONE, EditorInfo.IME_ACTION_DONE, EditorInfo.IME_ACTION_SEND,
                EditorInfo.IME_ACTION_SEARCH, EditorInfo.IME_ACTION_GO, EditorInfo.IME_ACTION_NONE};
        for (int type = 0; type < actions.length; type++) {
            int ime = show(box(6, 1, type, false), 10).getImeOptions();
            assertEquals("return " + type, actions[type] | EditorInfo.IME_FLAG_NO_EXTRACT_UI, ime);
        }
    }

    @Test
    public void jsonMissingARequiredKeyShowsNothing() throws Exception {
        Game.start(new InAppBillingService());
        // Renaming one of these keys to "other" is enough for no box to appear.
        for (String key : new String[] {"inputFlag", "maxLength", "x", "fontColor", "minHeight"}) {
            assertNull(key, show(box(6, 1, 0, false).replace("\"" + key + "\"", "\"other\""), 10));
        }
        // Lua log entries for delivered text read "id <- text", so this shows callback 10 never
        // got "hi".
        assertEquals(-1, Game.lua().indexOf("10 <- hi"));
    }
}
