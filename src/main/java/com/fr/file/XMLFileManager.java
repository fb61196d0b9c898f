package com.fr.file;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.general.FRLogger;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLWriter;

import java.io.InputStream;

/**
 * Settings kept in an XML file in the resources folder of the workspace.
 */
public abstract class XMLFileManager implements XMLReadable, XMLWriter {

    /**
     * Name of the file under the workspace's resources folder.
     */
    public abstract String fileName();

    /**
     * Reads resources/fileName() of the current env; without an env or that file the values stay
     * as they are.
     */
    public void readXMLFile() {
        Env env = FRContext.getCurrentEnv();
        if (env == null) {
            return;
        }
        InputStream in = env.readBean(fileName(), "resources");
        if (in == null) {
            return;
        }
        // A read failure is logged and not passed to the caller, so startup goes on.
        try {
            readFromInputStream(in);
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Reads any stream, not only one from the workspace.
     */
    public void readFromInputStream(InputStream in) throws Exception {
        XMLTools.readInputStreamXML(this, in);
    }
}
