<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text"/>
<!-- vfiler-list-info vfiler=V: step=pre writes R: and a: lines (cifsConfig.xsl's follow), step=post the r: lines -->
<xsl:param name="system"/>
<xsl:param name="step"/>
<xsl:param name="noOfFile"/>
<xsl:template match="/">
<xsl:for-each select="results/vfilers/vfiler-info">
<xsl:if test="$step = 'pre'">R:naVFiler#<xsl:value-of select="$system"/>^<xsl:value-of select="name"/>
a:name=<xsl:value-of select="name"/>
a:uuid=<xsl:value-of select="uuid"/>
a:ipspace=<xsl:value-of select="ipspace"/>
a:ipAddress=<xsl:for-each select="vfnets/vfnet-info"><xsl:if test="position() > 1">,</xsl:if><xsl:value-of select="ipaddress"/></xsl:for-each>
a:noOfFile=<xsl:value-of select="$noOfFile"/><xsl:text>&#10;</xsl:text></xsl:if>
<xsl:if test="$step = 'post'">r:naSystem#<xsl:value-of select="$system"/><xsl:text>&#10;</xsl:text><xsl:for-each select="vfstores/vfstore-info">r:naVolume#<xsl:value-of select="$system"/>^<xsl:value-of select="substring-after(path, '/vol/')"/><xsl:text>&#10;</xsl:text></xsl:for-each>
</xsl:if>
</xsl:for-each>
</xsl:template>
</xsl:stylesheet>
