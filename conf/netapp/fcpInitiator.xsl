<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text"/>
<!-- fcp-adapter-initiators-list-info: one record per FCP initiator logged in -->
<xsl:param name="system"/>
<xsl:template match="/">
<xsl:for-each select="results/fcp-adapter-initiators/fcp-adapter-initiator-info/fcp-connected-initiators/fcp-connected-initiator-info">R:naFcpInitiator#<xsl:value-of select="$system"/>^<xsl:value-of select="port-name"/>
a:portName=<xsl:value-of select="port-name"/>
a:nodeName=<xsl:value-of select="node-name"/>
a:portAddress=<xsl:value-of select="port-address"/>
a:adapter=<xsl:value-of select="../../adapter"/>
r:naSystem#<xsl:value-of select="$system"/><xsl:text>&#10;</xsl:text></xsl:for-each>
</xsl:template>
</xsl:stylesheet>
