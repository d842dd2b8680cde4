<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text"/>
<!-- snapshot-list-info volume=V: one record per snapshot -->
<xsl:param name="system"/>
<xsl:param name="volume"/>
<xsl:template match="/">
<xsl:for-each select="results/snapshots/snapshot-info">R:naSnapshot#<xsl:value-of select="$system"/>^<xsl:value-of select="$volume"/>-<xsl:value-of select="name"/>
a:name=<xsl:value-of select="name"/>
a:accessTime=<xsl:value-of select="access-time"/>
a:total=<xsl:value-of select="total"/>
a:cumulativeTotal=<xsl:value-of select="cumulative-total"/>
a:busy=<xsl:value-of select="busy"/>
r:naVolume#<xsl:value-of select="$system"/>^<xsl:value-of select="$volume"/><xsl:text>&#10;</xsl:text></xsl:for-each>
</xsl:template>
</xsl:stylesheet>
