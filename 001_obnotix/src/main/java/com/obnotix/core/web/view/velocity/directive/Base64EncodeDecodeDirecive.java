/*
 * Takes two arguments, a string and a mode number. Mode 1 Base64-encodes the string and mode 2
 * decodes it. The result is then evaluated as Velocity template text into the writer, so any
 * references or directives it contains are rendered. doInit stops any call that does not pass
 * exactly two arguments before doRender runs.
 */
package com.obnotix.core.web.view.velocity.directive;

import java.io.IOException;
import java.io.Writer;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;
import org.apache.velocity.context.InternalContextAdapter;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.exception.VelocityException;
import org.apache.velocity.runtime.log.Log;
import org.apache.velocity.runtime.parser.node.Node;
import org.apache.velocity.runtime.parser.node.SimpleNode;
import org.apache.velocity.tools.view.ViewToolContext;

public class Base64EncodeDecodeDirecive extends AbstractDirective {

    @Override
    protected void doInit(InternalContextAdapter internalContext, ViewToolContext context, Writer writer, Node node) {
        super.doInit(internalContext, context, writer, node);
        // The error is raised during render, not at parse time, because doInit runs from
        // AbstractDirective.render.
        if (node.jjtGetNumChildren() != 2) {
            throw new VelocityException(
                    "#Base64EncodeDecode(): argument missing at  #Base64EncodeDecode(endecodeString,endecode)"
                            + Log.formatFileString(this));
        }
    }

    @Override
    protected boolean doRender(InternalContextAdapter internalContext, ViewToolContext context, Writer writer, Node node)
            throws IOException, ResourceNotFoundException, ParseErrorException, MethodInvocationException {
        String endecodeString = ((SimpleNode) node.jjtGetChild(0)).value(internalContext).toString();
        // The mode is read as text and parsed, so a non-numeric value throws NumberFormatException
        // before any output is written.
        Integer endecode = Integer.parseInt(((SimpleNode) node.jjtGetChild(1)).value(internalContext).toString());
        if (endecodeString != null && endecode != null) {
            String processedString = null;
            // Any mode other than 1 or 2 leaves processedString null, so nothing is written, yet
            // the method still returns true.
            switch (endecode) {
                case 1:
                    // getBytes and new String use the platform default charset. For example, "ab"
                    // encodes to "YWI=".
                    processedString = new String(Base64.encodeBase64(endecodeString.getBytes()));
                    break;
                case 2:

                    byte[] buf = Base64.decodeBase64(endecodeString.getBytes());
                    processedString = new String(buf);
                    break;
            }
            // An empty input or an empty result writes nothing.
            if (!StringUtils.isEmpty(processedString)) {

                // The result is evaluated rather than written directly, so a decoded "$name" is
                // replaced by the context value of name.
                context.getVelocityEngine().evaluate(context, writer, "Base64EncodeDecode", processedString);
            }
            return true;
        }

        return false;
    }

    @Override
    public String getName() {
        return "Base64EncodeDecode";
    }

    @Override
    public int getType() {
        return LINE;
    }

}
