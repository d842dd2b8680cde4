<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text"/>
<!-- quota-report: quota=<vfiler>:<disk used>:<files used>:<volume>:<qtree> for each tree quota -->
<xsl:template name="field"><xsl:param name="value"/>
<xsl:choose><xsl:when test="string($value) != ''"><xsl:value-of select="$value"/></xsl:when><xsl:otherwise>notFound</xsl:otherwise></xsl:choose>
</xsl:template>
<xsl:template match="/">
<xsl:for-each select="results/quotas/quota[quota-type = 'tree']">
<xsl:text>quota=</xsl:text>
<xsl:call-template name="field"><xsl:with-param name="value" select="vfiler"/></xsl:call-template>:<xsl:call-template name="field"><xsl:with-param name="value" select="disk-used"/></xsl:call-template>:<xsl:call-template name="field"><xsl:with-param name="value" select="files-used"/></xsl:call-template>:<xsl:call-template name="field"><xsl:with-param name="value" select="volume"/></xsl:call-template>:<xsl:call-template name="field"><xsl:with-param name="value" select="tree"/></xsl:call-template>
</xsl:for-each>
</xsl:template>
</xsl:stylesheet>
