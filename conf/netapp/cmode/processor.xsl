<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text"/>
<!-- perf-object-instance-list-info-iter objectname=processor: one record per processor -->
<xsl:param name="system"/>
<xsl:template match="/">
<xsl:for-each select="results/attributes-list/instance-info">R:naProcessor#<xsl:value-of select="$system"/>^<xsl:value-of select="uuid"/>
a:name=<xsl:value-of select="name"/>
a:uuid=<xsl:value-of select="uuid"/>
a:node=<xsl:value-of select="substring-before(uuid, ':')"/>
r:naSystem#<xsl:value-of select="$system"/><xsl:text>&#10;</xsl:text></xsl:for-each>
</xsl:template>
</xsl:stylesheet>
