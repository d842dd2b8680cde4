<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text"/>
<!-- net-port-get-iter: one record per network port -->
<xsl:param name="system"/>
<xsl:template match="/">
<xsl:for-each select="results/attributes-list/net-port-info">R:naIfnet#<xsl:value-of select="$system"/>^<xsl:value-of select="node"/>:<xsl:value-of select="port"/>
a:node=<xsl:value-of select="node"/>
a:port=<xsl:value-of select="port"/>
a:type=<xsl:value-of select="port-type"/>
a:role=<xsl:value-of select="role"/>
a:linkStatus=<xsl:value-of select="link-status"/>
a:mtu=<xsl:value-of select="mtu"/>
a:speed=<xsl:value-of select="operational-speed"/>
a:macAddress=<xsl:value-of select="mac-address"/>
r:naSystem#<xsl:value-of select="$system"/><xsl:text>&#10;</xsl:text></xsl:for-each>
</xsl:template>
</xsl:stylesheet>
