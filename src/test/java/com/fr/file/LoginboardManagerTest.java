/*
 * Checks LoginboardManager against a workspace whose resources/loginboard.xml the test writes
 * itself. Attributes are read into a map, with defaults filling the absent ones. The settings are
 * written back as XML and reset to defaults. A new file is read after the current Env switches to
 * another workspace.
 */
package com.fr.file;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.stable.xml.XMLPrintWriter;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;
import java.util.Map;

import static org.junit.Assert.*;

public class LoginboardManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private void useWorkspace(String attrs) throws Exception {
        File dir = tmp.newFolder();
        new File(dir, "resources").mkdir();
        FileWriter out = new FileWriter(new File(dir, "resources/loginboard.xml"));
        out.write("<LoginboardManager><Attributes " + attrs + "/></LoginboardManager>");
        out.close();
        // Making a new Env current is what leads the manager to read this file.
        FRContext.setCurrentEnv(new Env(dir.getPath()));
    }

    @Test
    public void readWriteResetEnvChange() throws Exception {
        useWorkspace("topLogoPath=\"t.png\" copyRight=\"c\"");
        LoginboardManager m = LoginboardManager.getInstance();
        Map map = m.getLoginboardMap();
        assertEquals("t.png", map.get("topLogoPath"));
        // bottomLogoPath is absent from the file, so the map falls back to the default.
        assertEquals(m.getDefaultBottomLogoPath(), map.get("bottomLogoPath"));

        StringWriter text = new StringWriter();
        XMLPrintWriter writer = new XMLPrintWriter(text);
        m.writeXML(writer);
        writer.flush();
        assertTrue(text.toString().contains("copyRight=\"c\""));

        // After the reset the top logo path equals the default, not the "t.png" that was read.
        m.resetLoginboard();
        assertEquals(m.getDefaultTopLogoPath(), m.getTopLogoPath());
        useWorkspace("copyRight=\"d\"");
        assertEquals("d", LoginboardManager.getInstance().getCopyRight());
    }
}
