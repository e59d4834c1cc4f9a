package com.norvavo.pix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The start command (README): runs AppActivity under Robolectric with the stand-in server, then
 * hands each line "name json" of standard input to sdkFunctionDispather, as the game's Lua does.
 * The stand-in Lua bridge prints each call that reaches Lua; this prints what each call returns.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        Host.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        // Reads commands until standard input closes.
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            // Only the first space splits the line, so the JSON may hold spaces. "sdk_login" alone
            // gives name sdk_login and JSON "{}".
            int space = line.indexOf(' ');
            String name = space < 0 ? line : line.substring(0, space);
            String json = space < 0 ? "{}" : line.substring(space + 1).trim();
            System.out.println("RETURN " + name + " " + AppActivity.sdkFunctionDispather(name, json));
            // Lets callbacks from this call reach Lua and print before the next line is read.
            Host.idleFor(3000);
        }
    }
}
