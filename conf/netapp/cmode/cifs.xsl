<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text"/>
<!-- perf-object-instance-list-info-iter objectname=cifs: one record per CIFS server (vserver) -->
<xsl:param name="system"/>
<xsl:template match="/">
<xsl:for-each select="results/attributes-list/instance-info">R:naCifs#<xsl:value-of select="$system"/>^<xsl:value-of select="name"/>
a:name=<xsl:value-of select="name"/>
a:uuid=<xsl:value-of select="uuid"/>
r:naSystem#<xsl:value-of select="$system"/>
r:naVserver#<xsl:value-of select="$system"/>^<xsl:value-of select="name"/><xsl:text>&#10;</xsl:text></xsl:for-each>
</xsl:template>
</xsl:stylesheet>
