<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text"/>
<!-- snapvault-primary-get-relationship-status system-path=P: the relationship's record -->
<xsl:param name="system"/>
<xsl:param name="schedule"/>
<xsl:param name="retention"/>
<xsl:template match="/">
<xsl:for-each select="results/status/snapvault-primary-relationship-status-info">R:naSnapVault#<xsl:value-of select="$system"/>^<xsl:value-of select="source-path"/>
a:sourcePath=<xsl:value-of select="source-path"/>
a:destinationSystem=<xsl:value-of select="destination-system"/>
a:destinationPath=<xsl:value-of select="destination-path"/>
a:state=<xsl:value-of select="state"/>
a:status=<xsl:value-of select="status"/>
a:lagTime=<xsl:value-of select="lag-time"/>
a:schedule=<xsl:value-of select="$schedule"/>
a:retention=<xsl:value-of select="$retention"/>
r:naSystem#<xsl:value-of select="$system"/>
r:naVolume#<xsl:value-of select="$system"/>^<xsl:value-of select="substring-before(substring-after(source-path, '/vol/'), '/')"/><xsl:text>&#10;</xsl:text></xsl:for-each>
</xsl:template>
</xsl:stylesheet>
