<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text"/>
<!-- vserver-get-iter: one record per node (node vserver), named by its uuid -->
<xsl:param name="system"/>
<xsl:template match="/">
<xsl:for-each select="results/attributes-list/vserver-info[vserver-type = 'node']">R:naNode#<xsl:value-of select="$system"/>^<xsl:value-of select="uuid"/>
a:name=<xsl:value-of select="vserver-name"/>
a:uuid=<xsl:value-of select="uuid"/>
a:state=<xsl:value-of select="state"/>
r:naSystem#<xsl:value-of select="$system"/><xsl:text>&#10;</xsl:text></xsl:for-each>
</xsl:template>
</xsl:stylesheet>
