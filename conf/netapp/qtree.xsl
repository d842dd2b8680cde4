<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text"/>
<!-- qtree-list: qtreeInfo=<volume>/<qtree>/<status>/<security style>/<oplocks> for each qtree -->
<xsl:template name="field"><xsl:param name="value"/>
<xsl:choose><xsl:when test="string($value) != ''"><xsl:value-of select="$value"/></xsl:when><xsl:otherwise>notFound</xsl:otherwise></xsl:choose>
</xsl:template>
<xsl:template match="/">
<xsl:for-each select="results/qtrees/qtree-info[qtree != '']">
<xsl:text>qtreeInfo=</xsl:text>
<xsl:call-template name="field"><xsl:with-param name="value" select="volume"/></xsl:call-template>/<xsl:call-template name="field"><xsl:with-param name="value" select="qtree"/></xsl:call-template>/<xsl:call-template name="field"><xsl:with-param name="value" select="status"/></xsl:call-template>/<xsl:call-template name="field"><xsl:with-param name="value" select="security-style"/></xsl:call-template>/<xsl:call-template name="field"><xsl:with-param name="value" select="oplocks"/></xsl:call-template>
</xsl:for-each>
</xsl:template>
</xsl:stylesheet>
