<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text"/>
<!-- snapmirror-get-status: isList=true, destinationLocation=<destination> for each relationship;
     isList=false (location=L), the relationship's record with its schedule -->
<xsl:param name="system"/>
<xsl:param name="isList"/>
<xsl:param name="schedule"/>
<xsl:template match="/">
<xsl:for-each select="results/snapmirror-status/snapmirror-status-info">
<xsl:choose><xsl:when test="$isList = 'true'"><xsl:text>destinationLocation=</xsl:text><xsl:value-of select="destination-location"/></xsl:when>
<xsl:otherwise>R:naSnapMirror#<xsl:value-of select="$system"/>^<xsl:value-of select="destination-location"/>
a:sourceLocation=<xsl:value-of select="source-location"/>
a:destinationLocation=<xsl:value-of select="destination-location"/>
a:state=<xsl:value-of select="state"/>
a:status=<xsl:value-of select="status"/>
a:lagTime=<xsl:value-of select="lag-time"/>
a:mirrorTimestamp=<xsl:value-of select="mirror-timestamp"/>
a:schedule=<xsl:value-of select="$schedule"/>
r:naSystem#<xsl:value-of select="$system"/>
r:naVolume#<xsl:value-of select="$system"/>^<xsl:choose><xsl:when test="starts-with(source-location, concat($system, ':'))"><xsl:value-of select="substring-after(source-location, ':')"/></xsl:when><xsl:otherwise><xsl:value-of select="substring-after(destination-location, ':')"/></xsl:otherwise></xsl:choose><xsl:text>&#10;</xsl:text></xsl:otherwise></xsl:choose>
</xsl:for-each>
</xsl:template>
</xsl:stylesheet>
